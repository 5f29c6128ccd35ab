/*
 * Shows an activity web page in a full-screen WebView and bridges it to native code through JsApi.
 * launch stores the entry source in the intent. onCreate logs an enter event, loads the user
 * property bean, builds the page address from a device id and the stored share-mask flag, and
 * wires up the progress bar and pop mask. The page calls JsApi to share a poster to WeChat, report
 * its state, open a theme page, close itself, or open a Douyin video. The state lives in
 * mUserPropertyBean's kouzhao_activity_state, and every change is mirrored as an analytics user
 * property.
 */
package com.obtetro.coloringbynumber.dsweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.appInterface.IShareWxListener;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ShareMaskPop;
import com.meldevio.WeChatUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import six.secai.gongju.R;

public class DsWebViewActivity extends AppCompatActivity {
    /**
     * Used both as the intent extra key and as the property name attached to every analytics event
     * from this screen.
     */
    public static final String TAP_FROM = "from";
    public static final String FROM_BANNER = "banner";
    public static final String FROM_THEME = "theme";
    public static final String FROM_BUTTON = "activeButton";
    private View mPopMask;
    private RelativeLayout mRootView;
    private String tapFrom;
    private ProgressBar mProgress;
    private ShareMaskPop mSharePop;

    private UserPropertyBean mUserPropertyBean;

    /**
     * 跳转时统计页面点击入口来源
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, DsWebViewActivity.class);
        intent.putExtra(TAP_FROM, from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView with both arguments false, so the status and navigation bars
        // are hidden.
        setFullscreen(false, false);
        setContentView(R.layout.activity_ds_web);

        mPopMask = findViewById(R.id.pop_mask);
        mRootView = findViewById(R.id.root);
        mProgress = findViewById(R.id.web_progress);

        // Stored flag: when it is 1, the state is set to 100; it is also sent to the page as
        // status; a successful share resets it to 0.
        int mShareMaskActivity = SPFUtils.getShareMaskActivity();

        tapFrom = getIntent().getStringExtra(TAP_FROM);
        EventUtils.recordThinkDataEvent(this, "kouzhao_enter", TAP_FROM, tapFrom);

        mUserPropertyBean = GreenDaoUtils.queryUserPropertyBean();

        if (mShareMaskActivity == 1) {
            mUserPropertyBean.setKouzhao_activity_state(100);

            EventUtils.recordThinkDataUserProperty(this, "kouzhao_activity_state", mUserPropertyBean.getKouzhao_activity_state());
        }

        // Falls back to the settings ANDROID_ID value when getIMEI returns null or an empty
        // string.
        String deviceId = Utils.getIMEI(this);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        LogUtils.log("http://activity.example/" + "?userId=" + deviceId + "&status=" + mShareMaskActivity);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the inner class under the name "JsApi", and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsApi(), "JsApi");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while loading is below 100 and hides at 100.
                mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl("http://activity.example/" + "?userId=" + deviceId + "&status=" + mShareMaskActivity);

        // Tapping the mask closes the share popup only if it is showing, then hides the mask.
        mPopMask.setOnClickListener(v -> {
            if (mSharePop != null && mSharePop.isShowing()) {
                mSharePop.dismiss();
                mPopMask.setVisibility(View.GONE);
            }
        });
    }

    public void shareFinish() {
    }


    /**
     * 页面交互接口
     */
    class JsApi {
        /**
         * 分享到微信
         */
        @JavascriptInterface
        public void share2Wx(Object url) {
            // Bridge methods are called on a WebView background thread, so the popup must be shown
            // through runOnUiThread.
            runOnUiThread(() -> shareWechat());
        }

        /**
         * 记录页面事件
         */
        @JavascriptInterface
        public void recordEvent(Object state) {
            // The cast unboxes through Integer, so any value the page passes that is not an
            // Integer throws ClassCastException.
            int webState = (int) state;
            LogUtils.log("webState==" + webState);
            LogUtils.log("userState==" + mUserPropertyBean.getKouzhao_activity_state());

            // Submit events fire only when the state changes to 200 or 202. For example, with a
            // stored state of 100, a report of 200 logs kouzhao_submit_1 and stores 200, and a
            // second report of 200 logs nothing.
            if (webState == 200 && mUserPropertyBean.getKouzhao_activity_state() != 200) {
                EventUtils.recordThinkDataEvent(DsWebViewActivity.this, "kouzhao_submit_1", TAP_FROM, tapFrom);
            } else if (webState == 202 && mUserPropertyBean.getKouzhao_activity_state() != 202) {
                EventUtils.recordThinkDataEvent(DsWebViewActivity.this, "kouzhao_submit_2", TAP_FROM, tapFrom);
            }

            // Whatever the page reports is stored and mirrored, including values other than 200
            // and 202.
            if (mUserPropertyBean != null) {
                mUserPropertyBean.setKouzhao_activity_state(webState);
                EventUtils.recordThinkDataUserProperty(DsWebViewActivity.this, "kouzhao_activity_state", mUserPropertyBean.getKouzhao_activity_state());
            }
        }

        /**
         * 进入活动主题页面
         */
        @JavascriptInterface
        public void enterTopicForEpidemic(Object themeId) {
            // The themeId argument is ignored; the same fixed topic is always opened.
            ThemeActivity.launch(DsWebViewActivity.this, "http://cdn.example/team/tusezhanyi/topic_tusezhanyi.json");
        }

        /**
         * 返回按钮
         */
        @JavascriptInterface
        public void backNativeApp(Object ignore) {
            finish();
        }

        /**
         * 跳转到抖音视频页面
         */
        @JavascriptInterface
        public void showDouyin(Object url) {
            // The url argument is ignored; a fixed Douyin link is opened in the package named
            // here.
            Utils.jump2AppUrl(Utils.getApp(), "com.ss.android.ugc.aweme", "https://v.douyin.com/ChWAGM/");
        }
    }

    /**
     * 微信分享海报图片
     * 分享后记录分享
     */
    public void shareWechat() {
        // The popup is created once and reused, but its share listener is replaced on every call.
        if (mSharePop == null) {
            mSharePop = new ShareMaskPop(this);
        }

        mSharePop.setShareListener(new IShareWxListener() {
            @Override
            public void onShareWxUser() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_poster);
                // Both share branches send the same poster bitmap with the same arguments and
                // differ only in the scene value.
                WeChatUtil.sharePhoto2WX(DsWebViewActivity.this, 4, "paint", bitmap, 150, success -> {
                    if (success) {
                        EventUtils.recordThinkDataEvent(DsWebViewActivity.this, "kouzhao_share", TAP_FROM, tapFrom);

                        mUserPropertyBean.setKouzhao_activity_state(101);
                        EventUtils.recordThinkDataUserProperty(DsWebViewActivity.this, "kouzhao_activity_state", mUserPropertyBean.getKouzhao_activity_state());
                        if (mSharePop != null) {
                            mSharePop.dismiss();
                        }

                        // Clearing the flag means the next onCreate neither forces the state to
                        // 100 nor sends status 1 to the page.
                        SPFUtils.setShareMaskActivity(0);
                        shareFinish();
                    } else
                        Utils.makeText("分享失败");
                });
            }

            @Override
            public void onShareWxFriend() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_poster);
                WeChatUtil.sharePhoto2WX(DsWebViewActivity.this, SendMessageToWX.Req.WXSceneTimeline, "paint", bitmap, 150, success -> {
                    if (success) {
                        EventUtils.recordThinkDataEvent(DsWebViewActivity.this, "kouzhao_share", TAP_FROM, tapFrom);

                        mUserPropertyBean.setKouzhao_activity_state(101);
                        EventUtils.recordThinkDataUserProperty(DsWebViewActivity.this, "kouzhao_activity_state", mUserPropertyBean.getKouzhao_activity_state());
                        if (mSharePop != null) {
                            mSharePop.dismiss();
                        }

                        SPFUtils.setShareMaskActivity(0);
                        shareFinish();
                    } else
                        Utils.makeText("分享失败");
                });
            }
        });

        // The mask dims the page behind the popup, and the dismiss listener hides it again however
        // the popup closes.
        if (mPopMask != null)
            mPopMask.setVisibility(View.VISIBLE);
        mSharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        mSharePop.setOnDismissListener(() -> {
            if (mPopMask != null) {
                mPopMask.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 设置全屏
     */
    public void setFullscreen(boolean showStatusBar, boolean showNavigationBar) {
        // Starts from flags that lay content out under both bars, adds the immersive sticky flags
        // on KitKat and later, and then hides each bar whose argument is false.
        View decorView = getWindow().getDecorView();
        int option;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (!showStatusBar)
            option = option | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (!showNavigationBar)
            option = option | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
    }
}
