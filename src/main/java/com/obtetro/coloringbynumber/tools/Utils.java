/*
 * Static helpers the app leans on: the application context and toasts, screen metrics and tablet
 * tests, a double-tap guard, names and cache paths of template SVG files, audio and picture URLs,
 * device facts, app-to-app intents, and log-only revenue events. Helpers that take no context use
 * getApp, so they work from anywhere once the application object exists. The template helpers
 * share one naming rule, getSvgName, and both SVG parsers build their file paths with
 * getFileAbsolutePath, so changing either one moves where cached templates are looked up.
 */
package com.obtetro.coloringbynumber.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.tapque.ads.AppColorDreamer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {

    /**
     * One value shared by every caller, so a tap on one button also blocks a tap on another within
     * the window.
     */
    private static long sLastClickTime;

    public static Application getApp() {
        return AppColorDreamer.getInstance();
    }

    public static String getString(@StringRes int resId) {
        return getApp().getString(resId);
    }

    // ---- screen

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5 = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * By screen size class: large and xlarge screens are tablets.
     */
    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size class. LARGE and XLARGE compare higher than SMALL and
        // NORMAL, so both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * By width: a shortest side of 600 dp or more is a tablet.
     */
    public static boolean isTabletDeviceT(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public static boolean checkDestroy(Activity activity) {
        // Null counts as gone, so callers can skip UI work for a closed screen with one check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True for a second tap within 500 ms of the last accepted one.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: a tap accepted at 1000 ms, then one at 1400 returns true and leaves the time at
        // 1000, so a tap at 1500 is accepted again.
        if (now - sLastClickTime < 500) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    // ---- toasts

    public static void makeText(String text) {
        // Uses the application context, so the toast outlives the screen that asked; like any
        // toast, it must be made on a thread with a Looper.
        Toast.makeText(getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(@StringRes int resId) {
        Toast.makeText(getApp(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeTextLong(@StringRes int resId) {
        Toast.makeText(getApp(), resId, Toast.LENGTH_LONG).show();
    }

    // ---- template files

    public static boolean getIsNewUser220() {
        // The SPFUtils flag that every getSvgName overload without an explicit flag depends on.
        return SPFUtils.getNewUser220();
    }

    /**
     * The name a template's files go by: its id for newUser220, its template name otherwise. Its
     * progress picture is filesDir/<svg name>paint.
     */
    public static String getSvgName(boolean newUser220, String svgFileName, long imgInfoId) {
        // Example: with the flag set, template id 42 gives "42" and the file 42.svg. Without it,
        // the template name is used, so the same template maps to different files depending on the
        // flag.
        return newUser220 ? String.valueOf(imgInfoId) : svgFileName;
    }

    public static String getSvgName(ImgInfo imgInfo) {
        return getSvgName(getIsNewUser220(), imgInfo.getName(), imgInfo.getId());
    }

    public static String getSvgName(UserWork userWork) {
        return getSvgName(getIsNewUser220(), userWork.getSvgFileName(), userWork.getImgInfoId());
    }

    /**
     * Where a template's SVG is cached: filesDir/<svg name>.svg, or <svg name>_texture.svg for a
     * texture template.
     */
    public static String getFileAbsolutePath(String svgName, boolean isTexture) {
        return getApp().getFilesDir().getAbsolutePath() + "/" + svgName + (isTexture ? "_texture.svg" : ".svg");
    }

    public static boolean existSvgFile(String svgName, boolean isTexture) {
        return new File(getFileAbsolutePath(svgName, isTexture)).exists();
    }

    /**
     * The finished picture of a template on the picture server.
     */
    public static String getCompleteOkPic(String name) {
        // The name goes in unencoded, between the complete folder and the _ok.jpg suffix.
        return "http://img.example/resource/paintly/complete/" + name + "_ok.jpg";
    }

    /**
     * The index-th voice of a picture, in the order audio1, audio2, then each entry of audios
     * after the audio domain.
     */
    public static String getAudioUrl(ImgInfo imgInfo, int index) {
        // Example: audio1 "a", no audio2, and audios "x,y" with domain "d" give [a, dx, dy]; index
        // 2 returns "dy" and index 3 returns null.
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(imgInfo.getAudio1())) {
            urls.add(imgInfo.getAudio1());
        }
        if (!TextUtils.isEmpty(imgInfo.getAudio2())) {
            urls.add(imgInfo.getAudio2());
        }
        // Both fields are needed: audios without a domain are ignored. An empty entry, as in
        // "x,,y", becomes the bare domain.
        if (!TextUtils.isEmpty(imgInfo.getAudios()) && !TextUtils.isEmpty(imgInfo.getAudioDomain())) {
            for (String path : imgInfo.getAudios().split(",")) {
                urls.add(imgInfo.getAudioDomain() + path);
            }
        }
        // A negative or out-of-range index gives null rather than throwing.
        return index >= 0 && index < urls.size() ? urls.get(index) : null;
    }

    public static void startPathActivityFromPic(Context context, ImgInfo imgInfo, boolean isReward, String from) {
        // Both launchers pass only the image-info id, so opening a work opens its template.
        PathActivity.launch(context, imgInfo.getId(), isReward, from);
    }

    public static void startPathActivityFromProduct(Context context, UserWork userWork, boolean isReward, String from) {
        PathActivity.launch(context, userWork.getImgInfoId(), isReward, from);
    }

    /**
     * Every user of this version has the new tools (the wand and the brush).
     */
    public static boolean isUserOwnNewTool() {
        return true;
    }

    // ---- device

    /**
     * The device IMEI, or "" when the phone permission is missing or the system withholds it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws a SecurityException without the phone permission; the catch-all
            // turns that, and a null manager, into an empty string.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentCountryCode(Context context) {
        // The country of the configuration's primary locale as set on the device, not of the
        // network or SIM; it can be empty.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException leads to false; any other exception reaches the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app's storage has less than minFreeMb megabytes free.
     */
    public static boolean checkNoFreeSpace(int minFreeMb) {
        // The long factors keep the product from overflowing int: 5000 MB is 5,242,880,000 bytes,
        // which is beyond int range.
        return getApp().getFilesDir().getUsableSpace() < minFreeMb * 1024L * 1024L;
    }

    public static String md5(String text) {
        try {
            // getBytes uses the platform default charset. Signum 1 keeps the digest positive, and
            // %032x pads with leading zeros so the hex always has 32 digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the decimal hashCode, which has a different format
            // from the hex digest.
            return String.valueOf(text.hashCode());
        }
    }

    public static int getRandomCount(int bound) {
        // Returns 0 inclusive to bound exclusive; a bound of zero or less throws
        // IllegalArgumentException.
        return new Random().nextInt(bound);
    }

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A close failure is only printed; the caller is never told.
                e.printStackTrace();
            }
        }
    }

    // ---- other apps

    /**
     * Opens the QQ group of the given key in QQ; from tells where the request came from.
     */
    public static boolean joinQQGroup(Context context, String key, int from) {
        // The event is recorded before the launch, so it counts attempts even when QQ is missing.
        EventUtils.recordThinkDataEvent(context, "join_qq_group", "from", from);
        // The key is appended to the already encoded group address without further encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            makeText("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    /**
     * Opens url in the app of packageName when installed, else in any app that takes it.
     */
    public static void jump2AppUrl(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package is pinned only when installed; otherwise any handler of the URL, a browser
        // for example, may take the intent.
        if (checkAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no result.
            LogUtils.Loge("CJY==jump", e.getMessage());
        }
    }

    // ---- Adjust (no SDK: events go to the log)

    public static void sendAdjustEvent(String eventToken) {
        // Only logs: no event leaves the device.
        LogUtils.Loge("Adjust", "event " + eventToken);
    }

    public static void recordRevenueByAdjust(Context context, PurchaseBean purchaseBean) {
        // The currency label is fixed text in the log, whatever currency the purchase used.
        LogUtils.Loge("Adjust", "revenue " + purchaseBean.getPurchaseRealPrice() + " CNY " + purchaseBean.getPurchaseSku());
    }
}
