/*
 * Builds public-storage paths for saved pictures and videos, writes a bitmap there as a JPEG, and
 * passes saved files on to WeChat or QQ. Both save-path getters go through getSavePath, which
 * creates the Pictures or Movies folder under external storage on first use, so saveImageToGallery
 * can open its stream without its own check. The video share serves the file through the app's
 * FileProvider authority (package name plus .fileprovider). The moment share decodes the file into
 * a bitmap, hands it to the WeChat helper, and shows a toast only when that reports failure.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.meldevio.WeChatUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where saved artworks go (the public Pictures and Movies folders) and how they are shared.
 */
public class ShareUtils {

    public static String getPhotoSavePath(Context context, String fileName) {
        return getSavePath(Environment.DIRECTORY_PICTURES, fileName);
    }

    public static String getVideoSavePath(Context context, String fileName) {
        return getSavePath(Environment.DIRECTORY_MOVIES, fileName);
    }

    private static String getSavePath(String type, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), type);
        if (!dir.exists()) {
            // When the folder cannot be made, the later FileOutputStream open throws an
            // IOException, which saveImageToGallery passes to the crash reporter.
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Writes the bitmap as {@code <fileName>.jpg} at the photo save path.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        // Try-with-resources closes the stream even when compress fails. Quality 100 keeps full
        // JPEG quality, and an existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(getPhotoSavePath(context, fileName + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            // Write failures are only reported, never rethrown, so the caller cannot tell a saved
            // file from a failed one.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Hands the saved video to the WeChat or QQ app installed on the phone.
     */
    public static void shareWithLocalWxAndQQ(Context context, boolean isWx, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(isWx ? "com.tencent.mm" : "com.tencent.mobileqq");
        intent.setType("video/*");
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // roots, and that exception is not caught here.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI; NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.makeText(isWx ? "请安装微信" : "请安装QQ");
        }
    }

    /**
     * Shares the picture file to the WeChat moments through the WeChat SDK. The image message
     * carries no title or description.
     */
    public static void shareWechatMoment(Context context, String title, String path, String desc) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The scene, the "paint" tag and 150 are passed to the helper as given. The callback stays
        // silent on success.
        WeChatUtil.sharePhoto2WX(context, SendMessageToWX.Req.WXSceneTimeline, "paint", bitmap, 150, success -> {
            if (!success) {
                Utils.makeText("分享失败");
            }
        });
    }
}
