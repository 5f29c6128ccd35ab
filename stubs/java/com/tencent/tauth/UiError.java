/* Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves. */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    /**
     * Unlike the QQ SDK's UiError, takes no errorDetail argument and keeps no errorDetail field.
     */
    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
