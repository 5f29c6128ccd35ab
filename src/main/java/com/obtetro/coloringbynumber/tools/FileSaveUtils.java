/*
 * Stores downloaded bytes on disk. writePathFile puts a stream at the path that
 * Utils.getFileAbsolutePath gives for a name. downloadPngImg fetches a URL on the RxJava io
 * scheduler and saves the body in the app's files dir. Both go through copy, which drains the
 * source stream and then closes it.
 */
package com.obtetro.coloringbynumber.tools;

import com.obtetro.coloringbynumber.net.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;

/**
 * Keeps downloaded files: the SVG cache (one file per picture, kept once written) and images.
 */
public class FileSaveUtils {

    /**
     * Writes the downloaded SVG to the cache path of that name, where Utils.existSvgFile finds it.
     */
    public static void writePathFile(String svgName, InputStream in, boolean isTexture) throws IOException {
        File file = new File(Utils.getFileAbsolutePath(svgName, isTexture));
        File parent = file.getParentFile();
        // Missing directories are made first, because FileOutputStream does not create them. An
        // existing file at the path is overwritten, not appended to.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        copy(in, file);
    }

    /**
     * Downloads an image in the background into the files dir as {@code <fileName>.png}.
     */
    public static void downloadPngImg(String url, String fileName) {
        // No handle to the subscription is kept, so the download runs to its end. An IOException
        // thrown while copying in the success lambda is passed to the error consumer and logged
        // the same way as a network failure.
        Api.getApiService().downloadFileFromNet(url)
                .subscribeOn(Schedulers.io())
                .subscribe(body -> copy(body.byteStream(), new File(Utils.getApp().getFilesDir(), fileName + ".png")),
                        e -> LogUtils.log("download png failed: " + e.getMessage()));
    }

    /**
     * Both streams are closed even when a read or write fails, so the caller's stream cannot be
     * read afterwards.
     */
    private static void copy(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Only len bytes are written because the last read may be short: a 10000-byte stream
            // gives reads of 8192 and 1808, then -1.
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
