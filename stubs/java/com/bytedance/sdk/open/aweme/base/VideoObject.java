/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry here serves. */
package com.bytedance.sdk.open.aweme.base;

import android.content.Intent;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public void fill(Intent intent) {
        intent.setType("video/*").putStringArrayListExtra(Intent.EXTRA_STREAM + ".paths", mVideoPaths);
    }
}
