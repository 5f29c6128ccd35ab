/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry here serves. */
package com.bytedance.sdk.open.aweme.base;

import android.content.Intent;

public interface IMediaObject {
    /** Puts the shared media on the intent that hands them to Douyin. */
    void fill(Intent intent);
}
