/* Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry here serves. */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    /** 0: success, -2: the user cancelled, other values: an error. */
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
