/*
 * Writes a bitmap as a PNG file, either by name into the app's private files directory or to a
 * given File; I/O failures are caught rather than passed to the caller.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTool {
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos);

            // PNG is lossless, so the quality argument (100 here, 90 below) does not change the
            // output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            // Failures are sent to Bugly as a caught exception instead of crashing.
            CrashReport.postCatchedException(e);
        } finally {
            Utils.closeStream(fos);
            Utils.closeStream(bos);
        }
    }

    // 保存到sd卡
    public static void saveBitmapToSD(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
