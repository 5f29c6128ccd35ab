/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry here serves. */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

import java.util.ArrayList;

public class Share {
    /** The type of a share request. */
    public static final int TYPE = 3;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
