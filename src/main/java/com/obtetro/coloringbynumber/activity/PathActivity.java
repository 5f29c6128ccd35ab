/*
 * Control runs from launch to initData, which loads the SVG on an IO thread, and then to showSvg
 * on the main thread, which restores the fills and builds the palette. Each tap goes to
 * onPathClick, then to saveProgress and, on the last region, to showShareFragment, whose buttons
 * all end in leave. mFilled holds one flag per entry of mSvgEntity.getPaths(), in the same order.
 * mSelectedNumber is 1-based, so palette entry i is number i + 1. The files dir holds two files
 * per picture, both named from mSvgName: the "paint" bitmap and "paint_fill", the list of filled
 * indexes.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.obtetro.coloringbynumber.appInterface.IShareTemplateListener;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.fragment.ShareFragment;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.tools.BitmapTool;
import com.obtetro.coloringbynumber.tools.FileSaveUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.tools.XmlParserUtils;
import com.obtetro.coloringbynumber.view.PathView;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import six.secai.gongju.R;

/**
 * The painting screen. The picture's SVG is taken from the cache or downloaded into it, then
 * shown with its numbered palette; a tap on a region with its own number fills it. The unpainted
 * regions of the selected number show the block background picked in the settings
 * (GameConfig.blockResName); with GameConfig.longPressColorChange on, a long press on a region
 * selects its number, with it off a long press does nothing. Every fill is
 * kept at once (the template's progress, the user work, the "paint" picture the lists show and the
 * filled regions), so a picture opened again goes on where it stopped. The last region finishes
 * the work and shows the finished screen.
 */
public class PathActivity extends BaseActivity implements PathView.OnPathClickListener, IShareTemplateListener {

    /**
     * Side of the saved "paint" picture, in pixels.
     */
    private static final int PAINT_FILE_SIZE = 512;

    private ImgInfo mImgInfo;
    private String mSvgName;
    private SvgEntity mSvgEntity;
    private boolean[] mFilled;
    private int mSelectedNumber = 1;
    private PathView mPathView;
    private LinearLayout mPaletteLl;
    private Disposable mLoadSvgDisposable;

    /**
     * isReward: the picture was unlocked by a reward video, so it stays unlocked. from: where the
     * picture was opened.
     */
    public static void launch(Context context, long templateId, boolean isReward, String from) {
        Intent intent = new Intent(context, PathActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("isReward", isReward);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_path;
    }

    @Override
    public void initView() {
        mPathView = findViewById(R.id.path_view);
        mPaletteLl = findViewById(R.id.path_palette_ll);
        mPathView.setOnPathClickListener(this);
        // The block picture is read from the settings once, when the screen opens; a change in the
        // settings shows on the next painting.
        mPathView.setBlockBitmap(BitmapFactory.decodeResource(getResources(),
                GameConfig.getResIdByName(GameConfig.getBlockResName())));
        // Back, this button and every share action all end in leave.
        findViewById(R.id.path_back_tv).setOnClickListener(v -> leave());
    }

    @Override
    protected void initData() {
        // A missing extra falls back to -1; when no template comes back, the screen closes before
        // anything loads.
        mImgInfo = GreenDaoUtils.queryTemplateById(getIntent().getLongExtra("templateId", -1));
        if (mImgInfo == null) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("isReward", false)) {
            // Stored at once, so the unlock holds even if loading fails afterwards.
            mImgInfo.setIsSubscriptionUsed(1);
            GreenDaoUtils.updateTemplate(mImgInfo);
        }
        mSvgName = Utils.getSvgName(mImgInfo);
        boolean isTexture = mImgInfo.getName().startsWith("t");
        Observable<SvgEntity> load;
        // With a cached file the chain only parses; otherwise it downloads, writes the stream into
        // the cache file and parses that file, all in one chain.
        if (Utils.existSvgFile(mSvgName, isTexture)) {
            load = Observable.just(mSvgName).map(s -> parseSvg(isTexture));
        } else {
            load = Api.getApiService().downloadFileFromNet(mImgInfo.getContentUrl())
                    .map(ResponseBody::byteStream)
                    .map(in -> {
                        FileSaveUtils.writePathFile(mSvgName, in, isTexture);
                        return parseSvg(isTexture);
                    });
        }
        // File work and parsing run on Schedulers.io(); showSvg and the error branch run on the
        // main thread.
        mLoadSvgDisposable = load.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSvg, e -> {
                    // The cache file is deleted, so a broken or partly written SVG is downloaded
                    // again next time instead of failing again.
                    new File(Utils.getFileAbsolutePath(mSvgName, isTexture)).delete();
                    Utils.makeTextLong(R.string.pares_svg_err);
                    CrashReport.postCatchedException(e);
                    finish();
                });
    }

    private SvgEntity parseSvg(boolean isTexture) throws Exception {
        XmlParserUtils.sStartParseSvg = true;
        SvgEntity svgEntity = new SvgEntity();
        svgEntity.setTexture(isTexture);
        XmlParserUtils.parseSvg(svgEntity, mSvgName, false);
        return svgEntity;
    }

    /**
     * The filled regions come back only while the "paint" file or the user work exists: restart
     * and delete remove both. A work the Me tab's sync restored has no "paint" file; it is drawn
     * here.
     */
    private void showSvg(SvgEntity svgEntity) {
        mSvgEntity = svgEntity;
        // Sized from the parsed paths before readFilled, which writes into the array by index.
        mFilled = new boolean[svgEntity.getPaths().size()];
        File paint = new File(getFilesDir(), mSvgName + "paint");
        // Either store is enough to read the fill file; a fill file left without both is ignored.
        if (paint.exists() || GreenDaoUtils.queryProductByImgInfo(mImgInfo) != null) {
            readFilled();
        }
        mPathView.setSvgEntity(svgEntity, mFilled);
        // Rebuilds a missing "paint" picture from the restored fills, e.g. a synced work with 40
        // regions filled; a fresh picture with none filled writes nothing.
        if (!paint.exists() && getFilledCount() > 0) {
            BitmapTool.saveBitmap(this, mSvgName + "paint", mPathView.getPaintBitmap(PAINT_FILE_SIZE));
        }
        List<Integer> colors = svgEntity.getColors();
        int size = Utils.dip2px(this, 44);
        int margin = Utils.dip2px(this, 4);
        for (int i = 0; i < colors.size(); i++) {
            final int number = i + 1;
            TextView item = new TextView(this);
            item.setGravity(Gravity.CENTER);
            item.setText(String.valueOf(number));
            // The number contrasts with its colour: luminance above 0.5 gets black text, e.g.
            // white (1.0) gets black and pure blue (about 0.07) gets white.
            item.setTextColor(ColorUtils.calculateLuminance(colors.get(i)) > 0.5 ? Color.BLACK : Color.WHITE);
            item.setOnClickListener(v -> selectNumber(number));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            mPaletteLl.addView(item, lp);
        }
        // Always starts on number 1, also for a reopened picture.
        selectNumber(1);
        // A picture that is already complete goes straight to the finished screen.
        if (getFilledCount() == mFilled.length) {
            showShareFragment();
        }
    }

    /**
     * The selected colour is ringed in the palette.
     */
    private void selectNumber(int number) {
        mSelectedNumber = number;
        mPathView.setSelectedNumber(number);
        // Redraws every circle, so the old selection loses its ring; this needs the palette
        // children to match getColors() one to one and in order.
        for (int i = 0; i < mPaletteLl.getChildCount(); i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(mSvgEntity.getColors().get(i));
            // Selected: a 4 dp black ring; all others: a 1 dp light grey ring.
            bg.setStroke(Utils.dip2px(this, i + 1 == number ? 4 : 1), i + 1 == number ? Color.BLACK : Color.LTGRAY);
            mPaletteLl.getChildAt(i).setBackground(bg);
        }
    }

    /**
     * A region takes its colour only when the selected number is its own.
     */
    @Override
    public void onPathClick(int index) {
        // Ignored: a negative index, a region already filled, or a wrong number, e.g. a region
        // numbered 3 while 2 is selected. Skipping filled regions keeps the count and the saves
        // from repeating.
        if (index < 0 || mFilled[index] || mSvgEntity.getPaths().get(index).number != mSelectedNumber) {
            return;
        }
        mFilled[index] = true;
        // mFilled changes in place; the view is only asked to redraw.
        mPathView.invalidate();
        // Computed once, so the same value sets the finished state and opens the finished screen.
        boolean finished = getFilledCount() == mFilled.length;
        saveProgress(finished);
        if (finished) {
            showShareFragment();
        }
    }

    /**
     * "长按调色是否会修改色卡选中": with the setting on, the region's number becomes the selected one.
     */
    @Override
    public void onPathLongPress(int index) {
        if (index >= 0 && GameConfig.getLongPressColorChange()) {
            selectNumber(mSvgEntity.getPaths().get(index).number);
        }
    }

    private int getFilledCount() {
        // Counted anew on each call by scanning every flag.
        int count = 0;
        for (boolean filled : mFilled) {
            if (filled) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stores the state after a fill: the "paint" picture and the filled regions in the files dir,
     * the template's progress and painted state (1 painting, 2 finished), and the user work.
     */
    private void saveProgress(boolean finished) {
        // A fraction from 0 to 1, e.g. 30 of 120 regions gives 0.25.
        float progress = (float) getFilledCount() / mFilled.length;
        // One timestamp for both the template and the user work, so both carry the same signature.
        String signature = String.valueOf(System.currentTimeMillis());
        // The whole bitmap and the whole fill list are rewritten after every fill, not appended
        // to.
        BitmapTool.saveBitmap(this, mSvgName + "paint", mPathView.getPaintBitmap(PAINT_FILE_SIZE));
        writeFilled();

        mImgInfo.setIsPainted(finished ? 2 : 1);
        mImgInfo.setPaintProgress(progress);
        mImgInfo.setSignature(signature);
        GreenDaoUtils.updateTemplate(mImgInfo);

        UserWork userWork = GreenDaoUtils.queryProductByImgInfo(mImgInfo);
        // Created on the first fill only; later fills update the same work through saveUserWork.
        if (userWork == null) {
            userWork = new UserWork();
            userWork.setImgInfoId(mImgInfo.getId());
            // Keyed by the template name, not by mSvgName.
            userWork.setSvgFileName(mImgInfo.getName());
            userWork.thumbnailUrl = mImgInfo.getThumbnailUrl();
        }
        userWork.setIsFinished(finished ? 1 : 0);
        userWork.setPaintProgress(progress);
        userWork.setSignature(signature);
        GreenDaoUtils.saveUserWork(userWork);
    }

    /**
     * The filled region indexes, comma separated, in {@code <svg name>paint_fill}.
     */
    private void writeFilled() {
        StringBuilder sb = new StringBuilder();
        // Example: flags true, false, true give "0,2,"; no fills give an empty file.
        for (int i = 0; i < mFilled.length; i++) {
            if (mFilled[i]) {
                sb.append(i).append(',');
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), mSvgName + "paint_fill"))) {
            out.write(sb.toString().getBytes());
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Reverses writeFilled: "0,2," splits into "0" and "2" because split drops the trailing empty
     * string; an empty file reads as null and leaves every flag false.
     */
    private void readFilled() {
        File file = new File(getFilesDir(), mSvgName + "paint_fill");
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return;
            }
            for (String index : line.split(",")) {
                // Indexes come from writeFilled for the same picture, so they fit mFilled while
                // the SVG keeps the same number of paths.
                mFilled[Integer.parseInt(index)] = true;
            }
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void showShareFragment() {
        ShareFragment shareFragment = ShareFragment.newInstance(mImgInfo.getId(), mImgInfo.getName(),
                mSvgEntity.getWidth(), mSvgEntity.getHeight(), false, false, false);
        shareFragment.setShareListener(this);
        // replace keeps one fragment in path_share_fl; commitAllowingStateLoss lets the commit go
        // through even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.path_share_fl, shareFragment).commitAllowingStateLoss();
    }

    /**
     * Back to the home screen, which refreshes this picture's cell and asks for the back interstitial.
     */
    private void leave() {
        // Without a template the screen only closes; otherwise TemplateActivity opens with the
        // picture name, so it can refresh that cell.
        if (mImgInfo != null) {
            Intent intent = new Intent(this, TemplateActivity.class);
            intent.putExtra("change_template_color", true);
            intent.putExtra("svg_path", mImgInfo.getName());
            intent.putExtra("show_back_interstitial_ad", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    public void onShareClose() {
        leave();
    }

    @Override
    public void onShareNext() {
        leave();
    }

    @Override
    public void onShareJoinComment(String url) {
        // The game marker is appended as a query string before the URL goes out.
        String urlStr = url + "?from_game=true";
        LogUtils.Loge("APP==social==share", urlStr);
        // The event is posted and the screen leaves at once, without waiting for anyone to handle
        // it.
        EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(urlStr, 5)));
        leave();
    }

    @Override
    public void onShareClockIn(String moduleId) {
        // Builds the topic URL from the social base: topic 6, the module id, and the finished
        // picture "<moduleId>_ok.jpg" as pic_share.
        String urlStr = ServerSPF.getSocialUrl() + "/#/topic/" + 6 + "?module_id=" + moduleId
                + "&pic_share=" + "http://img.example/resource/paintly/complete/" + moduleId + "_ok.jpg";
        LogUtils.Loge("APP==social==share", urlStr);
        EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(urlStr, 4, moduleId)));
        leave();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a load still running, so neither showSvg nor the error branch runs on a
        // destroyed screen.
        if (mLoadSvgDisposable != null) {
            mLoadSvgDisposable.dispose();
        }
        super.onDestroy();
    }
}
