/*
 * Starts a media scan of the given paths, taking the MIME types and the completion callback from
 * the same scanner object.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.List;

public class ScanFileUtil {

    public static void scanFile(List<String> filePaths, Context context, SingleMediaScanner scanner) {
        MediaScannerConnection.scanFile(context, filePaths.toArray(new String[0]), scanner.getMimeTypes(), scanner);
    }
}
