/*
 * Shows the screen that follows a finished coloring picture. It replays the picture in a
 * SharePathView and lets the user save it as an image plus video, share it, set it as wallpaper,
 * or remove the watermark by watching a reward ad; when opened from the user's works it can also
 * restart or delete that work. newInstance packs the template id, name, size and flags into the
 * arguments, initView wires the buttons according to fromUserWork, and initData loads the ImgInfo,
 * parses or downloads the SVG off the main thread and toggles the comment, like, wallpaper and
 * audio controls. Every save or share click sets shareAction and calls saveVideoAndImage, which
 * requests storage permission, writes any missing image and video, and then lets handleShareAction
 * act on shareAction. Results leave through IShareTemplateListener and EventBus messages, and
 * onDestroyView dismisses the popups, disposes the SVG load and releases the path view.
 */
package com.obtetro.coloringbynumber.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.adapter.SocialCommentAdapter;
import com.obtetro.coloringbynumber.adapter.SocialCommentViewHolder;
import com.obtetro.coloringbynumber.appInterface.IShareListener;
import com.obtetro.coloringbynumber.appInterface.IShareTemplateListener;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.FileSaveUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.MMKVUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ScanFileUtil;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.SingleMediaScanner;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;
import com.obtetro.coloringbynumber.tools.TikTokUtil;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.tools.XmlParserSizeUtils;
import com.obtetro.coloringbynumber.tools.XmlParserUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.ExitPopupWindow;
import com.obtetro.coloringbynumber.view.LoadProgressDialogFg;
import com.obtetro.coloringbynumber.view.SaveProgressPopupWindow;
import com.obtetro.coloringbynumber.view.ShareMaskWechatAndQqPop;
import com.obtetro.coloringbynumber.view.SharePathView;
import com.permissionx.guolindev.PermissionX;
import com.tapque.ads.AdController;
import com.tapque.ads.AppColorDreamer;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import six.secai.gongju.R;

/**
 * 分享页
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the close, continue, clock-in and join-comment callbacks. It is set through
     * setShareListener and checked for null before each call, so the page still works without a
     * host listener.
     */
    private IShareTemplateListener listener;
    private ImageView mRemoveWater;
    /**
     * Built on the first watermark tap and reused after that. It is dismissed by
     * hideWaterMarkRewardWindow and again in onDestroyView.
     */
    private PopupWindow mRemoveWaterMarkPopupWindow;
    private AutoChangeSourceImageView mAutoChangeSourceImageView;
    /**
     * Template record that initData loads by id, falling back to lookup by name. Most click
     * handlers do nothing while it is null.
     */
    private ImgInfo mImgInfo;
    private SharePathView mSharePathView;
    private RelativeLayout mPopRestart;
    private RelativeLayout mPopDelete;
    private RelativeLayout mRootView;
    /**
     * True when the page was opened from the user's works list. onCreateAnimation reads it from
     * the arguments and initView copies it here; it swaps the button set to restart, delete and
     * share.
     */
    private boolean fromUserWork = false;
    private TextView mBtnJoinComment;
    /**
     * Detail page address taken from the comment request. It stays null until that request returns
     * a non-empty one, and the join-comment click does nothing while it is empty.
     */
    private String joinCommentUrl;
    private ImageView mLightView;
    /**
     * One ExitPopupWindow, created on the first save notice and reused for every later one.
     */
    private ExitPopupWindow mSavedDialog;

    /**
     * Holds one of ACTION_SAVE_VIDEO, ACTION_SHARE_LOCAL_WX_QQ or ACTION_TIK_TOK. The click
     * handler sets it before calling saveVideoAndImage, so handleShareAction knows what to do once
     * the files exist.
     */
    private int shareAction;
    /**
     * Picture size in SVG units, taken from the arguments or parsed from the file when the width
     * is 0. It sizes the preview box and decides whether the wallpaper button is offered.
     */
    private int svgWidth;
    private int svgHeight;
    /**
     * Blocking dialog shown only while the SVG downloads; it is replaced on every download.
     */
    private LoadProgressDialogFg loadProgressDialogFg;
    // 保存进度的弹窗
    private SaveProgressPopupWindow saveProgressPopupWindow;
    /**
     * Share target popup, created on first use, rebound on each share and set to null in
     * onDestroyView.
     */
    private ShareMaskWechatAndQqPop mSharePop;

    /**
     * Story pictures show the audio buttons and resolve their audio URLs through
     * Utils.getAudioUrl.
     */
    private boolean isStory;

    private LottieAnimationView mLottieView;
    private RelativeLayout mRlPathView;
    private LinearLayout mRlClockIn;
    private BannerViewPager<CommentBean, SocialCommentViewHolder> mCommentBanner;
    /**
     * Subscription of whichever SVG load is running. onDestroyView disposes it so a late result
     * does not reach the released path view.
     */
    private Disposable mLoadSvgDisposable;
    /**
     * Bound to the looper of the thread that creates the fragment. The video renderer callbacks
     * post through it before they touch popups and views.
     */
    Handler handler = new Handler();

    private LinearLayout mRlWallpaper;

    private FrameLayout mBannerContainer;
    private Snackbar permissionSnackBar;
    /**
     * True for share clicks and false for a plain save. At 100 percent progress it stops the saved
     * notice from appearing for a share.
     */
    private boolean isShare = false;
    /**
     * Base name for the SVG, image and video files. initData replaces the argument value with
     * either the id string or the record's name.
     */
    String templateName;

    public ShareFragment() {
    }

    /**
     * Packs the arguments that initData and onCreateAnimation read. Passing svgWidth 0 makes
     * initData parse the size from the SVG file named by the id.
     */
    public static ShareFragment newInstance(long id, String svgShareName, int svgWidth, int svgHeight,
                                            boolean isTemplateOrTheme, boolean isStory, boolean fromUserWork) {
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", id);
        bundle.putString("templateName", svgShareName);
        bundle.putInt("svgWidth", svgWidth);
        bundle.putInt("svgHeight", svgHeight);
        bundle.putBoolean("isTheme", isTemplateOrTheme);
        bundle.putBoolean("isStory", isStory);
        bundle.putBoolean("fromUserWork", fromUserWork);
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_share;
    }

    /**
     * Only a page opened from the user's works slides. On enter it moves from one own height below
     * into place, on exit from its place to one height below, each over 300 ms; any other page
     * uses the default transition.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if ((getArguments() != null) && getArguments().getBoolean("fromUserWork")) {
            TranslateAnimation translateAnimation;

            if (enter) {
                translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.ABSOLUTE, 0f);

            } else {
                translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
            }
            translateAnimation.setDuration(300);
            return translateAnimation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

    }

    @Override
    protected void initView() {
        // Looks up every view the handlers use. The layout must contain all of these ids because
        // the calls below run without null checks.
        mBtnJoinComment = contentView.findViewById(R.id.join_comment);
        mRlWallpaper = contentView.findViewById(R.id.rl_set_wallpaper);
        mRemoveWater = contentView.findViewById(R.id.iv_watermark);
        mRootView = contentView.findViewById(R.id.rl_view);
        mRlClockIn = contentView.findViewById(R.id.rl_social);
        mRlPathView = contentView.findViewById(R.id.rl_path);
        mLottieView = contentView.findViewById(R.id.lottie_flower);
        mSharePathView = contentView.findViewById(R.id.share_path_view);
        mCommentBanner = contentView.findViewById(R.id.banner_comment);
        mLightView = contentView.findViewById(R.id.iv_light);
        mIvLike = contentView.findViewById(R.id.iv_like);
        mBannerContainer = contentView.findViewById(R.id.natvie_fra);

        contentView.findViewById(R.id.iv_play).setOnClickListener(this);

        // Turns the light image a full 360 degrees every 5.5 seconds around its center, linearly
        // and without end; onDestroyView clears the animation.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(5500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(1);
        mLightView.setAnimation(animation);

        TextView mContinueText = contentView.findViewById(R.id.share_next_tv);
        ImageView mContinueImg = contentView.findViewById(R.id.agin_paint_img);
        LinearLayout mContinueCl = contentView.findViewById(R.id.share_next_ly);
        // Read here as well as in initData because initView has to decide which buttons exist
        // before any data loads.
        if (getArguments() != null) {
            fromUserWork = getArguments().getBoolean("fromUserWork");
        }
        // For the user's own work, restart and delete become visible, each behind a confirmation
        // panel whose cancel hides it and whose OK goes to onClick. The local share row is hidden
        // and the continue button becomes a share button.
        if (fromUserWork) {
            mPopRestart = contentView.findViewById(R.id.pop_restart);
            mPopDelete = contentView.findViewById(R.id.pop_delete);
            LinearLayout mRestart = contentView.findViewById(R.id.rl_restart);
            mRestart.setVisibility(View.VISIBLE);
            mRestart.setOnClickListener(this);

            LinearLayout mDelete = contentView.findViewById(R.id.rl_delete);
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(this);
            contentView.findViewById(R.id.rl_share_local).setVisibility(View.GONE);

            mContinueText.setText("分享");
            mContinueImg.setImageResource(R.drawable.share);

            View uwRestartCancelTV = contentView.findViewById(R.id.tv_uw_restart_cancel);
            uwRestartCancelTV.setOnClickListener(v -> mPopRestart.setVisibility(View.GONE));

            View deleteCancelTV = contentView.findViewById(R.id.delete_cancel_tv);
            deleteCancelTV.setOnClickListener(v -> mPopDelete.setVisibility(View.GONE));

            contentView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(this);
            contentView.findViewById(R.id.delete_ok_tv).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.rl_restart).setVisibility(View.GONE);
            contentView.findViewById(R.id.rl_delete).setVisibility(View.GONE);
            contentView.findViewById(R.id.rl_share_local).setOnClickListener(this);
            mContinueText.setText("继续");
            mContinueImg.setImageResource(R.drawable.icon_jixu);
        }

        contentView.findViewById(R.id.share_cancel_iv).setOnClickListener(this);
        contentView.findViewById(R.id.rl_save).setOnClickListener(this);
        contentView.findViewById(R.id.ll_like).setOnClickListener(this);
        mBtnJoinComment.setOnClickListener(this);
        contentView.findViewById(R.id.iv_watermark).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
        mContinueText.setOnClickListener(this);
        mContinueCl.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Without arguments nothing loads, and the page keeps the visibility defaults from its
        // layout.
        if (getArguments() == null) {
            return;
        }

        isStory = getArguments().getBoolean("isStory", false);
        boolean isThemeShare = getArguments().getBoolean("isTheme", false);
        long imgId = getArguments().getLong("templateId", -1);
        templateName = getArguments().getString("templateName");
        svgWidth = getArguments().getInt("svgWidth");
        svgHeight = getArguments().getInt("svgHeight");
        if (svgWidth == 0) {//未传入宽高时先解析svg
            // sizes[0] is the width and sizes[1] the height of the SVG file named by the id
            // string.
            int[] sizes = XmlParserSizeUtils.parseSvg(String.valueOf(imgId));
            svgWidth = sizes[0];
            svgHeight = sizes[1];
        }
        // Looks up the record by id first. The name lookup runs only when the id finds nothing and
        // a name was passed.
        mImgInfo = GreenDaoUtils.queryTemplateById(imgId);
        if (mImgInfo == null && !TextUtils.isEmpty(templateName)) {
            mImgInfo = GreenDaoUtils.queryTemplate(templateName);
        }

        // Without a record the comment, wallpaper, audio and ad setup is skipped as well.
        if (mImgInfo == null) {
            return;
        }

        // The user flag decides which name the files use: the id string when it is set, otherwise
        // the record's name. initSharePathView, the save paths and the share paths all go by the
        // value chosen here.
        if (SPFUtils.getNewUser220()) {
            templateName = String.valueOf(imgId);
        } else {
            templateName = mImgInfo.getName();
        }
        // Has to run after templateName is chosen, because the SVG file is located by that name.
        initSharePathView();
        // Theme and story shares can comment only if the remote flag allows it; every other
        // picture starts with commenting allowed.
        boolean isShowInSocial = isThemeShare || isStory;
        boolean canComment = true;//是否可以评论(打卡)
        if (isShowInSocial) {//主题故事的评论功能屏蔽
            canComment = MMKVUtils.getSocialShowThemeAndStoryShareBtn();
        }
        // The comment, like and clock-in controls appear only when the community type is 1 and
        // commenting is allowed. Any other type hides them and clears canComment, which later
        // decides whether the short-video button stays.
        if (SocialConfigSPF.getUserCommunityType() == 1) {
            if (!canComment) {
                contentView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_like).setVisibility(View.GONE);
                mRlClockIn.setVisibility(View.GONE);
            } else {
                mRlClockIn.setVisibility(View.VISIBLE);
                mRlClockIn.setOnClickListener(this);
                initComment();
            }

        } else {
            contentView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_like).setVisibility(View.GONE);
            mRlClockIn.setVisibility(View.GONE);
            canComment = false;
        }
        //壁纸的相关控件
        if (mImgInfo.getName().startsWith("t") &&
                ((float) svgHeight / svgWidth > 1.7f
                        || mImgInfo.getTag() != null && mImgInfo.getTag().contains("1"))) {
            // The wallpaper button shows only for names starting with "t" that are either more
            // than 1.7 times as tall as wide or tagged with "1". For example, 1080 by 1920 gives
            // 1.78 and qualifies, while 1000 by 1500 gives 1.5 and needs the tag. When comments
            // are on, the short-video button is then hidden.
            mRlWallpaper.setOnClickListener(this);
            mRlWallpaper.setVisibility(View.VISIBLE);
            if (canComment) {
                contentView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
            }
        } else {
            mRlWallpaper.setVisibility(View.GONE);
        }
        // In the user-work layout the short-video button is also hidden whenever comments are on,
        // whatever the wallpaper check found.
        if (fromUserWork) {
            if (canComment) {
                contentView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
            }
        }

        // Only stories get the audio slots; for all other pictures the container is hidden.
        if (isStory) {
            checkVoicesCount();
        } else {
            contentView.findViewById(R.id.story_voice_ll).setVisibility(View.GONE);
        }
        // Tries an interstitial on entry, then loads the banner.
        showInterstitialInAd((BaseActivity) getActivity());
        initBannerAd();
    }

    private void initBannerAd() {
        // Fixes the banner container height at 50 dp before the banner is requested, then sends a
        // tracking event.
        if (null != mBannerContainer) {
            ViewGroup.LayoutParams lp = mBannerContainer.getLayoutParams();
            lp.height = Utils.dip2px(getContext(), 50);
        }
        requestTTBanner();
        Utils.sendAdjustEvent("1mshab");
    }

    private void requestTTBanner() {
        //Banner广告
        if (null != mBannerContainer) {
            AdsManagerOm.showBanner(((AppCompatActivity) getActivity()), mBannerContainer);
        }

    }


    /**
     * Builds the list in a fixed order: audio1, then audio2, then each comma-separated entry of
     * audios prefixed with the audio domain, skipping empty fields. audios is ignored when the
     * domain is empty. For example, audio1 "a", an empty audio2, audios "x,y" and domain "d/" give
     * ["a", "d/x", "d/y"].
     */
    private String[] getPreLoadAudioUrl(ImgInfo imgInfo) {
        LinkedList<String> urls = new LinkedList<>();
        String singleAudio1 = imgInfo.getAudio1();
        String singleAudio2 = imgInfo.getAudio2();
        String audios = imgInfo.getAudios();

        if (!TextUtils.isEmpty(singleAudio1)) {
            urls.add(singleAudio1);
        }
        if (!TextUtils.isEmpty(singleAudio2)) {
            urls.add(singleAudio2);
        }
        if (!TextUtils.isEmpty(audios)) {
            String domain = imgInfo.getAudioDomain();
            if (!TextUtils.isEmpty(domain)) {
                String[] urlPaths;
                // String.split also drops trailing empty entries, so "x," yields just ["x"].
                if (audios.contains(",")) {
                    urlPaths = audios.split(",");
                } else {
                    urlPaths = new String[]{audios};
                }
                for (String urlPath : urlPaths) {
                    urls.add(domain + urlPath);
                }
            }
        }
        return urls.toArray(new String[]{});
    }

    /**
     * True if any of the three audio fields is non-empty. An audios value with an empty domain
     * still counts here, although getPreLoadAudioUrl then makes no URL for it.
     */
    private boolean checkIsAudioPic(ImgInfo imgInfo) {
        String singleAudio1 = imgInfo.getAudio1();
        String singleAudio2 = imgInfo.getAudio2();
        String audios = imgInfo.getAudios();

        return !TextUtils.isEmpty(singleAudio1) || !TextUtils.isEmpty(singleAudio2) || !TextUtils.isEmpty(audios);
    }

    /**
     * Shows one prebuilt slot per audio URL, up to the number of child slots in the layout. Extra
     * URLs get no slot, and slots past the URL count keep their layout visibility.
     */
    private void checkVoicesCount() {
        ViewGroup container = contentView.findViewById(R.id.story_voice_ll);
        if (checkIsAudioPic(mImgInfo)) {
            String[] audios = getPreLoadAudioUrl(mImgInfo);
            int audioCount = audios.length;
            int viewCount = container.getChildCount();
            for (int i = 0; i < audioCount; i++) {
                if (i < viewCount) {
                    // Each slot must be a FrameLayout whose second child is the icon ImageView;
                    // the casts fail on any other layout.
                    FrameLayout child = (FrameLayout) container.getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                    ImageView iconView = (ImageView) child.getChildAt(1);
                    bindViewClick(iconView, child, i);
                }
            }
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The whole slot is the click area, the animations come from the "share" asset folder, and
     * index picks the URL.
     */
    private void bindViewClick(final ImageView iconView, final View hookView, final int index) {
        assembleAudioLottie("share", iconView, getSpecifiedAudioUrl(mImgInfo, index), hookView, index);
    }

    /**
     * Stories take the URL from Utils.getAudioUrl by index. Other pictures map index 0 to audio1
     * and every other index to audio2.
     */
    private String getSpecifiedAudioUrl(ImgInfo imgInfo, int index) {
        if (isStory) {
            return Utils.getAudioUrl(imgInfo, index);
        } else {
            if (index == 0) {
                return imgInfo.getAudio1();
            }

            return imgInfo.getAudio2();
        }
    }

    /**
     * Chains three Lottie animations around one playback. A click starts the one-shot intro; when
     * the intro ends, the looping play animation replaces it and the sound server plays the URL;
     * when the sound completes, the outro plays; and when the outro ends, the intro drawable is
     * reset to frame 0 and shown again, ready for the next click. All compositions load
     * asynchronously from assets, so the icon keeps its layout image until the intro file has
     * loaded.
     */
    private void assembleAudioLottie(String folderName, final ImageView icon, final String audioUrl, View clickArea, final int index) {
        final LottieDrawable lottieDrawable = new LottieDrawable();
        LottieCompositionFactory.fromAsset(mContext, folderName + "/voice_in.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(final LottieComposition composition) {
                        lottieDrawable.setComposition(composition);
                        // A repeat count of 0 plays the intro once, so onAnimationEnd fires and
                        // starts the next stage.
                        lottieDrawable.setRepeatCount(0);
                        icon.setImageDrawable(lottieDrawable);
                        lottieDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                LottieCompositionFactory.fromAsset(mContext, folderName + "/voice_play.json")
                                        .addListener(new LottieListener<LottieComposition>() {
                                            @Override
                                            public void onResult(LottieComposition composition) {
                                                LottieDrawable playDrawable = new LottieDrawable();
                                                playDrawable.setComposition(composition);
                                                // The play animation loops until the outro drawable
                                                // replaces it on the icon.
                                                playDrawable.setRepeatCount(LottieDrawable.INFINITE);
                                                icon.setImageDrawable(playDrawable);
                                                playDrawable.start();
                                                final LottieDrawable outDrawable = new LottieDrawable();
                                                outDrawable.removeAllAnimatorListeners();
                                                // Without a sound server the play animation keeps
                                                // looping with no sound, and no outro follows.
                                                if (((BaseActivity) mContext).mSoundServer != null) {
                                                    ((BaseActivity) mContext).mSoundServer
                                                            .playSound(audioUrl, new MediaPlayer.OnCompletionListener() {
                                                                @Override
                                                                public void onCompletion(MediaPlayer mp) {
                                                                    LottieCompositionFactory.fromAsset(mContext, folderName + "/voice_out.json")
                                                                            .addListener(new LottieListener<LottieComposition>() {
                                                                                @Override
                                                                                public void onResult(LottieComposition composition) {
                                                                                    outDrawable.setComposition(composition);
                                                                                    outDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
                                                                                        @Override
                                                                                        public void onAnimationEnd(Animator animation) {
                                                                                            // Rewinds the intro so the next tap starts it from
                                                                                            // the beginning.
                                                                                            lottieDrawable.setFrame(0);
                                                                                            icon.setImageDrawable(lottieDrawable);
                                                                                        }
                                                                                    });

                                                                                    icon.setImageDrawable(outDrawable);
                                                                                    outDrawable.start();
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
        // A tap within 300 ms of the previous accepted tap is dropped, and taps are ignored while
        // the sound server reports isSoundPrepare.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - clickTime <= 300) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                if (((BaseActivity) mContext).mSoundServer.isSoundPrepare()) {
                    return;
                }
                // Records the picture and the audio index before the intro starts the chain.
                EventUtils.recordAudioEvent(mContext, mImgInfo, index, "finish");
                lottieDrawable.start();
            }
        });
    }

    /**
     * Time of the last accepted audio tap. Every audio slot shares it, so the 300 ms debounce
     * spans all slots together.
     */
    private long clickTime;
    private ImageView mIvLike;

    private void initSharePathView() {
        // A name starting with "t" marks a texture picture; this flag picks the cache path and the
        // parse mode.
        boolean isTextureColor = mImgInfo.getName().startsWith("t");
        // VIP users, and non-VIP users in store review mode, get the picture without a watermark
        // and the watermark button hidden.
        if (SPFUtils.getIsVIPUser(mContext)) {
            mSharePathView.setUserSubscription(true);
            mRemoveWater.setVisibility(View.GONE);
        } else {
            if (AdUtils.checkIsStoreReview(mContext)) {
                mSharePathView.setUserSubscription(true);
                mRemoveWater.setVisibility(View.GONE);
            }
        }
        // A portrait picture gets a box 370 dp tall whose width follows the aspect inside a 16 dp
        // inset: width = (370dp - 16dp) / height * width + 16dp. At 1 px per dp, a 600 by 1200
        // picture gives 354 / 1200 * 600 + 16 = 193. Landscape and square pictures get a 278 dp
        // square box with a larger top margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlPathView.getLayoutParams();
        if (svgHeight > svgWidth) {
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_26);
            float inset = getResources().getDimension(R.dimen.dp_16);
            float boxHeight = getResources().getDimension(R.dimen.dp_370);
            mSharePathView.getLayoutParams().width = (int) ((boxHeight - inset) / svgHeight * svgWidth + inset);
            mSharePathView.getLayoutParams().height = (int) boxHeight;
        } else {
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_64);
            mSharePathView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dp_278);
            mSharePathView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp_278);
        }
        // A cached SVG is parsed on an IO thread. Otherwise the file is downloaded, written to the
        // cache and parsed in the same chain behind the loading dialog. Both branches finish with
        // the same view setup on the main thread.
        if (Utils.existSvgFile(templateName, isTextureColor)) {
            mSharePathView.setIsColorTexture(isTextureColor, mContext, templateName);
            Observable.just(templateName)
                    .map(s -> {
                        // The static parser flag is raised before each parse, in both branches.
                        XmlParserUtils.sStartParseSvg = true;
                        SvgEntity svgEntity = new SvgEntity();
                        svgEntity.setTexture(isTextureColor);
                        XmlParserUtils.parseSvg(svgEntity, templateName, true);
                        return svgEntity;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SvgEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mLoadSvgDisposable = d;
                        }

                        @Override
                        public void onNext(SvgEntity svgEntity) {
                            // The flower Lottie starts along with the picture replay. The parsed
                            // entity is handed to the view, the share animation starts and a
                            // redraw is requested.
                            if (mLottieView != null) {
                                mLottieView.setAnimation("lottie_flower.json");
                                mLottieView.playAnimation();
                            }
                            mSharePathView.setSvgEntity(svgEntity);
                            mSharePathView.showShareAnimation();
                            mSharePathView.invalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A parse failure deletes the cached file that failed, shows an error
                            // toast and reports the exception to the crash reporter.
                            File cacheFile = new File(Utils.getFileAbsolutePath(templateName, isTextureColor));
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                            Utils.makeTextLong(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // The dialog is closed again in both onNext and onError.
            showFindTemplateDialog();
            Api.getApiService().downloadFileFromNet(mImgInfo.getContentUrl())
                    .subscribeOn(Schedulers.io())
                    .map(ResponseBody::byteStream)
                    .map(in -> {
                        XmlParserUtils.sStartParseSvg = true;
                        FileSaveUtils.writePathFile(templateName, in, isTextureColor);
                        SvgEntity svgEntity = new SvgEntity();
                        svgEntity.setTexture(isTextureColor);
                        XmlParserUtils.parseSvg(svgEntity, templateName, true);
                        return svgEntity;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SvgEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mLoadSvgDisposable = d;
                        }

                        @Override
                        public void onNext(SvgEntity svgEntity) {
                            // In this branch setIsColorTexture runs after the file is written,
                            // whereas the cached branch calls it before subscribing.
                            mSharePathView.setIsColorTexture(isTextureColor, mContext, templateName);
                            if (mLottieView != null) {
                                mLottieView.setAnimation("lottie_flower.json");
                                mLottieView.playAnimation();
                            }
                            mSharePathView.setSvgEntity(svgEntity);
                            mSharePathView.showShareAnimation();
                            mSharePathView.invalidate();
                            hideFindTemplateDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // No file is deleted here. The dialog closes, the message is logged, a
                            // toast is shown and the exception is reported.
                            hideFindTemplateDialog();
                            LogUtils.log(e.getMessage());
                            Utils.makeTextLong(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void showFindTemplateDialog() {
        // A new dialog instance is made on each call and kept so hideFindTemplateDialog can
        // dismiss it.
        loadProgressDialogFg = LoadProgressDialogFg.newInstance();
        loadProgressDialogFg.show(getChildFragmentManager(), "loadProgressDialog");
    }

    private void hideFindTemplateDialog() {
        if (loadProgressDialogFg != null) {
            loadProgressDialogFg.dismiss();
        }
    }

    /**
     * Builds the subject-info URL from the social base URL and posts the picture's name, game type
     * 2 and its finished image address. Base URLs containing "192.168" leave out the "api/"
     * prefix. The reply fills the vertically scrolling comment banner and may set joinCommentUrl.
     */
    private void initComment() {
        String baseUrl = ServerSPF.getSocialUrl();
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        // StringBuilder appends a null base URL as the text "null", and that URL then takes the
        // "api/" path.
        if (baseUrl != null && baseUrl.contains("192.168")) {
            sb.append("subject/get.subject.info");
        } else {
            sb.append("api/subject/get.subject.info");
        }
        String url = sb.toString();

        CommentBean bean = new CommentBean();
        bean.module_id = mImgInfo.getName();
        bean.game_type = 2;
        bean.image_url = "http://api.coloring.example/resource/paintly/complete/" + mImgInfo.getName() + "_ok.jpg";
        Api.getApiService().getTemplateComment(url, bean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseCommentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseCommentBean commentBean) {
                        List<CommentBean> mData;
                        // Removes comments with empty text in place before the banner sees the
                        // list.
                        if (commentBean.comments_info != null && commentBean.comments_info.size() > 0) {
                            Iterator<CommentBean> iterator = commentBean.comments_info.iterator();
                            while (iterator.hasNext()) {
                                CommentBean next = iterator.next();
                                if (TextUtils.isEmpty(next.text)) {
                                    iterator.remove();
                                }
                            }
                        }
                        // The banner auto plays vertically, each scroll animation lasts 1200 ms
                        // and the indicator is hidden.
                        mCommentBanner.setAutoPlay(true)
                                .setScrollDuration(1200)
                                .setIndicatorVisibility(View.GONE)
                                .setLifecycleRegistry(getLifecycle())
                                .setOrientation(ViewPager2.ORIENTATION_VERTICAL)
                                .setAdapter(new SocialCommentAdapter());
                        // If no comment with text remains, one empty CommentBean is shown so the
                        // banner still has a page.
                        if (commentBean.comments_info != null && commentBean.comments_info.size() > 0) {
                            mCommentBanner.create(commentBean.comments_info);
                        } else {
                            mData = new ArrayList<>();
                            mData.add(new CommentBean());
                            mCommentBanner.create(mData);
                        }
                        // joinCommentUrl is replaced only by a non-empty detail URL.
                        if (commentBean.subject_info != null) {
                            if (!TextUtils.isEmpty(commentBean.subject_info.detail_url)) {
                                joinCommentUrl = commentBean.subject_info.detail_url;
                            }
                        }
                    }

                    // Failures are ignored, so the banner stays unset and the join button does
                    // nothing.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showSaveVideoProgressPop() {
        // Shows only while the activity is alive. Each call creates a new popup and replaces the
        // reference.
        if (mContext != null && !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
            saveProgressPopupWindow = new SaveProgressPopupWindow(mContext);
            saveProgressPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    final void hideSaveVideoProgressPop() {
        // Dismisses only while the activity is alive and a popup exists.
        if (mContext != null && !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()
                && saveProgressPopupWindow != null) {
            saveProgressPopupWindow.dismiss();
        }
    }

    /**
     * Passes the progress to the popup. At exactly 100, a plain save also shows the saved notice.
     * onProgressChange posts progress + 1, so a renderer report of 99 becomes 100 here.
     */
    final void setSaveProgress(int progress) {
        if (saveProgressPopupWindow != null) {
            saveProgressPopupWindow.setProgress(progress);
            if (progress == 100) {
                if (!isShare) {
                    showSavedDialog();
                }
            }
        }
    }

    /**
     * 进入分享页时的插屏广告
     */
    private void showInterstitialInAd(BaseActivity baseActivity) {
        // Logs and tracks the trigger every time, but shows the ad only when the mediation reports
        // an interstitial ready.
        LogUtils.Loge("CJY==ad", "showInterstitialIn");
        EventUtils.trackInterstitialTrigger(baseActivity, "in");
        Utils.sendAdjustEvent("47p8oc");

        if (AdsManagerOm.isHasInterstitial(baseActivity)) {
            AdsManagerOm.showAd(baseActivity, AdType.INTERSTITIAL, "IN_Enter_Template");
        }
    }

    private void saveVideoAndImage() {
        // Asks for storage write permission through PermissionX. When it is granted, the image is
        // written if the jpg is missing; then an existing mp4 goes straight to handleShareAction,
        // and a missing one is rendered with the progress popup and dispatched on success. When it
        // is denied, the settings snackbar appears. Files are named templateName plus ".jpg" or
        // ".mp4" under the ShareUtils paths, so an earlier save is reused.
        PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                File photoFile = new File(ShareUtils.getPhotoSavePath(mContext, templateName + ".jpg"));
                if (!photoFile.exists()) {
                    // The image is written before the video check, so it exists even when the
                    // video render fails later.
                    saveShareImg();
                }
                File videoFile = new File(ShareUtils.getVideoSavePath(mContext, templateName + ".mp4"));
                if (videoFile.exists()) {
                    handleShareAction();
                } else {
                    showSaveVideoProgressPop();
                    if (mSharePathView != null) {
                        mSharePathView.setVideoFileName(templateName);
                        // Each renderer callback posts its work through handler, so the popups and
                        // views are touched on the handler's thread.
                        mSharePathView.image2Video(new SharePathView.IVideoListener() {
                            @Override
                            public void onSuccess() {
                                if (handler != null) {
                                    handler.post(() -> {
                                        File photoFile1 = new File(ShareUtils.getPhotoSavePath(mContext,
                                                templateName + ".jpg"));
                                        File videoFile1 = new File(ShareUtils.getVideoSavePath(mContext,
                                                templateName + ".mp4"));
                                        // Both new files go to the media scanner as a pair, an
                                        // even count as scanFile requires, before the popup closes
                                        // and the action runs.
                                        scanFile(photoFile1.getAbsolutePath(), videoFile1.getAbsolutePath());
                                        hideSaveVideoProgressPop();
                                        handleShareAction();
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                if (handler != null) {
                                    handler.post(() -> {
                                        // On failure the popup closes and no share action runs.
                                        hideSaveVideoProgressPop();
                                    });
                                }
                            }

                            @Override
                            public void onProgressChange(int progress) {
                                LogUtils.log("progressRate=" + progress);
                                if (handler != null) {
                                    handler.post(() -> {
                                        setSaveProgress(progress + 1);
                                    });
                                }
                            }
                        });
                    }
                }
            } else {
                showPermissionSnackBar();
            }
        });
    }

    private void showPermissionSnackBar() {
        // At most one snackbar shows at a time, and it is built only once. Its action opens the
        // app's settings page.
        if (permissionSnackBar != null && permissionSnackBar.isShown()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (permissionSnackBar == null) {
                permissionSnackBar = Snackbar.make(mRootView, "点击前往设置", Snackbar.LENGTH_LONG)
                        .setAction("设置", v -> startSettingPage(activity));
            }
            permissionSnackBar.show();
        }
    }

    private void startSettingPage(Activity activity) {
        // Opens this app's details page in settings. If that intent throws, the general settings
        // screen opens instead.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void saveShareImg() {
        // Saves the path view's current template bitmap to the gallery under templateName, then
        // recycles that bitmap.
        if (mSharePathView != null) {
            Bitmap templateBitmap = mSharePathView.getTemplateBitmap();
            if (templateBitmap != null) {
                ShareUtils.saveImageToGallery(mContext, templateBitmap, templateName);
            }
            if (templateBitmap != null && !templateBitmap.isRecycled()) {
                templateBitmap.recycle();
            }
        }

    }

    /**
     * The latest scanner; each scanFile call replaces it.
     */
    private SingleMediaScanner singleMediaScanner;

    /**
     * Runs only for an even number of paths. Each path ending in ".mp4" is typed video/mp4 and
     * every other path image/jpeg. For example, (a.jpg, a.mp4) gives (image/jpeg, video/mp4),
     * while a single path is ignored.
     */
    final void scanFile(String... path) {
        Application app = Utils.getApp();
        if (app != null && path != null && path.length % 2 == 0) {
            ArrayList<String> filePath = new ArrayList<>();
            ArrayList<String> fileType = new ArrayList<>();
            for (String aPath : path) {
                filePath.add(aPath);
                if (aPath.endsWith(".mp4")) {
                    fileType.add("video/mp4");
                } else {
                    fileType.add("image/jpeg");
                }
            }
            singleMediaScanner = new SingleMediaScanner(mContext, filePath, fileType);
            ScanFileUtil.scanFile(filePath, app, singleMediaScanner);
        }
    }

    @Override
    public void onClick(View view) {
        if (mContext == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.join_comment:
                // Records two events, and calls back only after initComment has supplied a detail
                // URL.
                if (mImgInfo != null && mContext != null) {
                    EventUtils.recordThinkDataEvent(mContext, "tap_social_discuss", "pic_id", mImgInfo.getName());
                    EventUtils.recordThinkDataEvent(mContext, "tap_social", EventUtils.assembleTemplateProperty(mImgInfo));
                    if (listener != null) {
                        if (!TextUtils.isEmpty(joinCommentUrl)) {
                            listener.onShareJoinComment(joinCommentUrl);
                        }
                    }
                }
                break;
            case R.id.remove_water_mark_dismiss_iv:
                hideWaterMarkRewardWindow();
                break;
            case R.id.remove_water_mark_rl:
                showRemoveWaterAd();
                break;
            // From the user's works this button shares: it sets isShare and the local share
            // action, then goes through saveVideoAndImage. Otherwise it asks the listener for the
            // next step.
            case R.id.share_next_ly:
            case R.id.share_next_tv:
                if (fromUserWork && mImgInfo != null) {
                    isShare = true;
                    shareAction = ACTION_SHARE_LOCAL_WX_QQ;
                    saveVideoAndImage();
                } else {
                    if (listener != null) {
                        listener.onShareNext();
                    }
                }
                break;
            case R.id.share_cancel_iv:
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            case R.id.iv_watermark:
                if (mImgInfo != null) {
                    showWaterMarkRewardWindow();
                }
                break;
            case R.id.rl_social:
                if (mImgInfo != null) {
                    EventUtils.recordThinkDataEvent(mContext, "tap_social", EventUtils.assembleTemplateProperty(mImgInfo));
                    if (listener != null) {
                        listener.onShareClockIn(mImgInfo.getName());
                    }
                }
                break;
            case R.id.rl_share_douyin:
                // The short-video share first makes sure the image and video exist through
                // saveVideoAndImage; handleShareAction then hands the mp4 over.
                if (mImgInfo != null) {
                    shareAction = ACTION_TIK_TOK;
                    saveVideoAndImage();
                }
                break;
            case R.id.rl_set_wallpaper:
                // Sets the wallpaper from the texture background bitmap on an IO thread; nothing
                // is set when there is no such bitmap. The success toast and event follow on the
                // main thread, and onError is empty, so a failed set shows nothing.
                Observable.just("")
                        .map(s -> {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                            if (mSharePathView != null && mSharePathView.getTextureBgBitmap() != null) {
                                // On API 24 and above the bitmap goes to the home screen only,
                                // with no crop hint and backup allowed.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    wallpaperManager.setBitmap(mSharePathView.getTextureBgBitmap(), null, true, WallpaperManager.FLAG_SYSTEM);
                                } else {
                                    wallpaperManager.setBitmap(mSharePathView.getTextureBgBitmap());
                                }
                            }

                            return s;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                if (mImgInfo != null) {
                                    EventUtils.recordThinkDataEvent(mContext, "SetWallpaper", EventUtils.assembleTemplateProperty(mImgInfo));
                                }
                                Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case R.id.rl_share_local:
                // The local share row always counts as a share, so the saved notice is suppressed.
                isShare = true;
                if (mImgInfo != null) {
                    shareAction = ACTION_SHARE_LOCAL_WX_QQ;
                    saveVideoAndImage();
                }
                break;

            case R.id.rl_save:
                // A plain save clears isShare, so the saved notice shows when the files are ready.
                isShare = false;
                if (mImgInfo != null) {
                    shareAction = ACTION_SAVE_VIDEO;
                    saveVideoAndImage();
                }
                break;

            case R.id.rl_restart:
                // Opens the restart confirmation panel, which exists only in the user-work layout.
                if (mPopRestart != null && mImgInfo != null) {
                    mPopRestart.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_uw_restart_ok:
                // Restart deletes the stored work and its paint file, resets the template's
                // progress and flags, posts two refresh messages, opens the painting screen for
                // the work and closes this page. A fast double click is ignored, and a missing
                // work shows a toast and stops.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                UserWork userWork = GreenDaoUtils.queryProductByImgInfo(mImgInfo);
                if (userWork == null) {
                    Utils.makeText("貌似出现了问题.");
                    return;
                }
                GreenDaoUtils.deleteUserWork(userWork);
                // The paint data file sits in the app files directory, named after the SVG name
                // followed by "paint".
                new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/" +
                        Utils.getSvgName(userWork) + "paint").delete();
                if (mImgInfo != null) {
                    // Restart sets the subscription-used flag to 1 and the entry location to "my",
                    // and sets the tool gift count to -1.
                    mImgInfo.setIsSubscriptionUsed(1);
                    mImgInfo.setPaintProgress(0);
                    mImgInfo.setIsPainted(0);
                    mImgInfo.setToolGiftCount(-1);
                    mImgInfo.setEnterLocation("my");
                    GreenDaoUtils.updateTemplate(mImgInfo);
                }
                // Both restart and delete post messages 1000 and 1002 on the default EventBus.
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                Utils.startPathActivityFromProduct(mContext, userWork, false, "normal");
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            case R.id.delete_ok_tv:
                // Delete does the same reset as restart, but sets the subscription-used flag back
                // to 0, leaves the entry location alone and only closes the page.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                UserWork userWork1 = GreenDaoUtils.queryProductByImgInfo(mImgInfo);
                if (userWork1 == null) {
                    Utils.makeText("貌似出现了问题.");
                    return;
                }
                GreenDaoUtils.deleteUserWork(userWork1);
                new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/" +
                        Utils.getSvgName(userWork1) + "paint").delete();
                if (mImgInfo != null) {
                    mImgInfo.setIsSubscriptionUsed(0);
                    mImgInfo.setPaintProgress(0);
                    mImgInfo.setIsPainted(0);
                    mImgInfo.setToolGiftCount(-1);
                    GreenDaoUtils.updateTemplate(mImgInfo);
                }
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            case R.id.rl_delete:
                if (mPopDelete != null && mImgInfo != null) {
                    mPopDelete.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_play:
                // Replays the share animation of the loaded picture.
                if (mSharePathView != null && mImgInfo != null) {
                    mSharePathView.showShareAnimation();
                }
                break;
        }
    }

    /**
     * Runs only after the image and video exist. A save shows the notice unless it is a share. The
     * short-video action needs the app installed, checked by package name, and the mp4 present.
     * The local share opens the target popup with the mp4 path.
     */
    final void handleShareAction() {
        if (mContext == null) {
            return;
        }
        switch (shareAction) {
            case ACTION_SAVE_VIDEO://保存
                if (!isShare) {
                    showSavedDialog();
                }

                break;
            case ACTION_TIK_TOK://分享到抖音
                if (mImgInfo != null) {
                    EventUtils.recordThinkDataEvent(mContext, "tap_share", EventUtils.assembleTemplateProperty(mImgInfo));
                }
                // When the package is missing, a toast asks the user to install the app. When the
                // mp4 is missing, nothing happens.
                if (Utils.checkAppInstalled(Utils.getApp(), "com.ss.android.ugc.aweme")) {
                    File videoFile = new File(ShareUtils.getVideoSavePath(mContext, templateName + ".mp4"));
                    if (videoFile.exists()) {
                        TikTokUtil.shareLocalFile(mContext, videoFile.getAbsolutePath(), "video", null);
                    }
                } else {
                    Utils.makeText("请安装抖音");
                }
                break;
            case ACTION_SHARE_LOCAL_WX_QQ://分享到本地微信QQ
                if (mImgInfo != null) {
                    EventUtils.recordThinkDataEvent(getActivity(), "tap_share", EventUtils.assembleTemplateProperty(mImgInfo));
                }
                File shareVideoFile = new File(ShareUtils.getVideoSavePath(mContext, templateName + ".mp4"));
                // The popup opens only if the video file exists.
                if (shareVideoFile.exists()) {
                    showShareWxAndQQPop(shareVideoFile.getAbsolutePath());
                }
                break;
        }
    }

    private void showSavedDialog() {
        // Created once; both of its buttons only dismiss it.
        if (mSavedDialog == null) {
            mSavedDialog = new ExitPopupWindow(getContext(), "保存成功", "OK", "");
        }
        mSavedDialog.showPop(mRootView, new ExitPopupWindow.ExitPopListener() {
            @Override
            public void exit() {
                if (mSavedDialog != null) {
                    mSavedDialog.dismiss();
                }
            }

            @Override
            public void goon() {
                if (mSavedDialog != null) {
                    mSavedDialog.dismiss();
                }
            }
        });
    }

    /**
     * Values of shareAction, set in onClick and read in handleShareAction.
     */
    private static final int ACTION_SAVE_VIDEO = 1;
    private static final int ACTION_SHARE_LOCAL_WX_QQ = 2;
    private static final int ACTION_TIK_TOK = 3;

    public void setShareListener(IShareTemplateListener listener) {
        // The host sets this; while it is null, close, continue, clock-in and join-comment taps
        // have no effect.
        this.listener = listener;
    }

    /**
     * 显示去除水印的奖励视频弹框
     */
    public void showWaterMarkRewardWindow() {

        // Tracks the tap, builds the full-screen, unclipped popup once with its dismiss and
        // watch-ad buttons routed to onClick, and then shows it over the root view.
        if (mImgInfo != null) {
            EventUtils.recordThinkDataEvent(mContext, "tap_watermark", EventUtils.assembleTemplateProperty(mImgInfo));
        }

        if (mRemoveWaterMarkPopupWindow == null) {
            View mRemoveWaterMarkPopView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_remove_water_mark, null);
            mRemoveWaterMarkPopupWindow = new PopupWindow(mRemoveWaterMarkPopView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRemoveWaterMarkPopView.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
            mRemoveWaterMarkPopupWindow.setAnimationStyle(R.style.anim_popupWindow);
            mRemoveWaterMarkPopupWindow.setClippingEnabled(false);
            mRemoveWaterMarkPopView.findViewById(R.id.remove_water_mark_rl).setOnClickListener(this);
            mRemoveWaterMarkPopView.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
        }
        mRemoveWaterMarkPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 隐藏
     */
    public void hideWaterMarkRewardWindow() {
        // Safe to call before the popup exists, as onDestroyView does.
        if (mRemoveWaterMarkPopupWindow != null) {
            mRemoveWaterMarkPopupWindow.dismiss();
        }
    }

    @Override
    public boolean needLazyInit() {
        return false;
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * 播放奖励视频
     */
    private void showRemoveWaterAd() {
        // When a reward video is ready, the popup closes and the ad plays, and both closing and
        // completing the ad remove the watermark. Otherwise a toast with the light_text string
        // appears.
        if (mContext == null) {
            return;
        }
        EventUtils.trackRewardTrigger(mContext, "watermark");
        Utils.sendAdjustEvent("60n4bm");
        boolean hasRewardVideo = AdsManagerOm.isHasRewardVideo(((AppCompatActivity) mContext));

        if (hasRewardVideo) {
            hideWaterMarkRewardWindow();
            AdController.instance().showRewardVideo(((AppCompatActivity) mContext), "RV_REMOVE_WATER", new AdController.VideoAdListener() {
                @Override
                public void onOpen() {
                    EventUtils.trackRewardPlay(mContext);
                }

                @Override
                public void onClose() {
                    removeWater();
                    EventUtils.trackRewardImpression(mContext, "watermark");
                }

                @Override
                public void omComplete() {
                    if (mContext == null) {
                        return;
                    }
                    removeWater();
                    EventUtils.trackRewardImpression(mContext, "watermark");
                    EventUtils.trackRewardCallBack(mContext, "watermark");
                    UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
                    // Reads the stored count and adds one, so 4 becomes 5, then sends it as a user
                    // property.
                    int rewardWatched = userPropertyBean.getReward_watched() + 1;
                    userPropertyBean.setReward_watched(rewardWatched);
                    EventUtils.recordThinkDataUserProperty(mContext, "reward_watched", rewardWatched);
                }

            });
        } else {
            Utils.makeText(AppColorDreamer.getInstance().getString(R.string.light_text));
        }

    }

    /**
     * Hides the watermark button and puts the path view into subscription mode, the same state
     * initSharePathView gives VIP users.
     */
    private void removeWater() {
        if (mRemoveWater != null) {
            mRemoveWater.setVisibility(View.GONE);
        }
        if (mSharePathView != null) {
            mSharePathView.setUserSubscription(true);
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.Loge("LY===", "destroyShareFragmentView");
        if (mSharePop != null) {
            if (mSharePop.isShowing()) {
                mSharePop.dismiss();
            }
            mSharePop = null;
        }
        hideWaterMarkRewardWindow();
        if (saveProgressPopupWindow != null) {
            saveProgressPopupWindow.dismiss();
        }
        if (mSavedDialog != null) {
            mSavedDialog.dismiss();
        }
        if (mLightView != null) {
            mLightView.removeCallbacks(null);
            mLightView.clearAnimation();
        }
        if (mLoadSvgDisposable != null) {
            mLoadSvgDisposable.dispose();
        }
        if (mSharePathView != null) {
            mSharePathView.release();
        }
        super.onDestroyView();
        AdsManagerOm.hideBanner();
    }

    /**
     * Reads the full display height, navigation bar included, by calling Display.getRealMetrics
     * through reflection. Any failure is printed and the method returns 0.
     */
    public static int getRawScreenHeight(Context context) {
        // 通过反射调用 getRealMetrics 取得包含导航栏的屏幕高度
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod(
                    "getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Height from Display.getMetrics, which leaves out system decorations such as the navigation
     * bar.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Difference of the two heights. For example, a raw height of 2340 and a usable height of 2210
     * give 130 px; the result is negative when reflection fails and the raw height is 0.
     */
    public static int getBottomStatusHeight(Context context) {
        int totalHeight = getRawScreenHeight(context);
        int contentHeight = getScreenHeight(context);
        return totalHeight - contentHeight;
    }

    /**
     * Reuses one popup but rebinds its listener with the current path each time. Each choice
     * dismisses the popup and passes true for the first target or false for the second to
     * ShareUtils.
     */
    private void showShareWxAndQQPop(final String path) {
        if (mSharePop == null) {
            mSharePop = new ShareMaskWechatAndQqPop(mContext);
        }
        mSharePop.setShareListener(new IShareListener() {
            @Override
            public void onShareWx() {
                mSharePop.dismiss();
                ShareUtils.shareWithLocalWxAndQQ(mContext, true, path);
            }

            @Override
            public void onShareQQ() {
                mSharePop.dismiss();
                ShareUtils.shareWithLocalWxAndQQ(mContext, false, path);
            }
        });
        // Shown at the bottom of the root view only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            mSharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }
}
