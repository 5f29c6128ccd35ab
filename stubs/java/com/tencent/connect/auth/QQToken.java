/* Stand-in for the QQ open SDK (com.tencent.connect), which no registry here serves. */
package com.tencent.connect.auth;

/**
 * This stub has public fields, while the SDK's QQToken exposes these values through getters.
 */
public class QQToken {
    public final String appId;
    public String accessToken;
    public String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
