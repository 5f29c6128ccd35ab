/* Stand-in for the QQ open SDK (com.tencent.connect), which no registry here serves. */
package com.tencent.connect.auth;

public class QQToken {
    final String appId;
    String accessToken;
    String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
