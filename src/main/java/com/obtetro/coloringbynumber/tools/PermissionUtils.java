/*
 * Checks runtime permissions and requests the missing ones. checkPermission or
 * checkSpecialPermission records what is missing in a shared static list, and requestPermission
 * then asks for exactly that list, so a check must come first. hasAllPermissionsGranted reads the
 * result array that comes back from the request.
 */
package com.obtetro.coloringbynumber.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Holds the permissions that the most recent check found missing; each check replaces its
     * contents.
     */
    private static ArrayList<String> sPermissionList = new ArrayList<>();

    //Android6.0需要动态申请权限：读取电话状态
    public static boolean checkPermission(AppCompatActivity activity) {
        // Below API 23 permissions are granted at install, so the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList permissionList = new ArrayList<String>();
            //电话状态
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            sPermissionList.clear();
            sPermissionList.addAll(permissionList);

            // Returns false when READ_PHONE_STATE is not granted, leaving it in the list for
            // requestPermission.
            if (sPermissionList.size() != 0)
                return false;
        }

        return true;
    }

    public static void requestPermission(AppCompatActivity activity, int requestCode) {

        // Does nothing on older versions or when the last check found nothing missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sPermissionList != null && sPermissionList.size() > 0) {
            //Android 6.0开始的动态权限，这里进行版本判断
            String[] permissions = new String[sPermissionList.size()];
            sPermissionList.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults.length == 0)
            return false;

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkSpecialPermission(AppCompatActivity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList permissionList = new ArrayList<String>();
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
            sPermissionList.clear();
            sPermissionList.addAll(permissionList);

            if (sPermissionList.size() != 0) {
                return false;
            }
        }

        return true;
    }

}
