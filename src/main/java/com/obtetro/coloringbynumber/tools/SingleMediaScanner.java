/*
 * Carries the MIME types for a scan and logs each finished file. Only the mimeTypes list is kept,
 * and ScanFileUtil reads it through getMimeTypes when it starts the scan.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Hands saved pictures and videos to the media scanner so the gallery shows them; the MIME type
 * at each index belongs to the path at the same index.
 */
public class SingleMediaScanner implements MediaScannerConnection.OnScanCompletedListener {
    private final ArrayList<String> mMimeTypes;

    public SingleMediaScanner(Context context, ArrayList<String> paths, ArrayList<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }

    String[] getMimeTypes() {
        // Copies the list into a new array on each call, so the scan gets the types as they stand
        // at that moment.
        return mMimeTypes.toArray(new String[0]);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Called once for each scanned path; the uri is logged as given.
        LogUtils.log("scanned " + path + " -> " + uri);
    }
}
