package com.obtetro.coloringbynumber.appInterface;

/**
 * Choice made in the WeChat share pop.
 */
public interface IShareWxListener {
    /**
     * 分享给微信好友
     */
    void onShareWxUser();

    /**
     * 分享到朋友圈
     */
    void onShareWxFriend();
}
