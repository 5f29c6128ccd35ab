/*
 * Backs the theme screen: it loads a theme's items through ThemeActivityModel, decides whether a
 * theme is unlocked, records purchases and shares a theme image. Model results reach the view only
 * through callbacks that first check isViewAttached, because they can arrive after the view has
 * gone. Unlock state is kept in preferences as JSON arrays of strings. isPurchasedTheme reads both
 * the free-theme list and the purchased list, while addPurchaseTheme appends to the purchased
 * list. Sharing reuses a file named by the MD5 of the image URL when it exists, and otherwise
 * downloads and saves the image before sharing it.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AppColorDreamer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivityPresenter extends BasePresenter<ThemeActivityContract.View> implements ThemeActivityContract.Presenter {

    /**
     * Created once in the constructor and used for every getData call of this presenter.
     */
    private ThemeActivityModel mModel;

    ThemeActivityPresenter() {
        this.mModel = new ThemeActivityModel();
    }

    @Override
    public void getData(String themeId) {
        // The progress bar shown here is hidden again in both onSuccess and onFail.
        if (isViewAttached()) {
            getView().showProgressBar();
        }
        mModel.getData(themeId, new CallBack<List<ThemeMultipleItem>>() {
            @Override
            public void onSuccess(List<ThemeMultipleItem> data) {
                // Hiding the error view before binding clears the error left by an earlier failed
                // load when a retry succeeds.
                if (isViewAttached()) {
                    getView().hideProgressBar();
                    getView().hideErrorView();
                    getView().bindData(data);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideProgressBar();
                    getView().showErrorView();
                }
            }
        });
    }

    @Override
    public boolean isPurchasedTheme(String themeId, String themeNumber) {
        //every theme counts as purchased during store review
        if (AdUtils.checkIsStoreReview(Utils.getApp())) {
            return true;
        }

        //detect a theme is in free theme list or not
        String freeEndTime = SPFTopicUtils.getFreeThemeEndTime();
        // The free end time is a string of epoch milliseconds. An empty value means there is no
        // free window, so the check falls through to the purchased list. A value of -1 unlocks
        // every theme with no end.
        if (!TextUtils.isEmpty(freeEndTime)) {
            long freeThemeEndTime = Long.parseLong(freeEndTime);
            if (freeThemeEndTime == -1) {
                return true;
            }
            if (System.currentTimeMillis() < freeThemeEndTime) {
                String freeThemeList = SPFTopicUtils.getFreeThemeList();
                // While the free window is open and no free list is stored, every theme counts as
                // unlocked.
                if (freeThemeList == null) {
                    return true;
                }
                // Free-list entries are compared with themeNumber, not themeId, and empty entries
                // are skipped. An expired window skips this whole check.
                List<String> list = new Gson().fromJson(freeThemeList, new TypeToken<List<String>>() {
                }.getType());

                for (String id : list) {
                    if (!TextUtils.isEmpty(id) && id.equals(themeNumber)) {
                        return true;
                    }
                }
            }
        }

        //get purchased theme json
        if (themeId == null || themeId.isEmpty()) {
            return false;
        }

        // The purchased list is keyed by themeId, so a null or empty themeId has already returned
        // false before the stored list is read.
        String themeIdsJson = SPFUtils.getPurchasedThemeJson(Utils.getApp());
        if (themeIdsJson == null || themeIdsJson.isEmpty()) {
            return false;
        }

        // found out purchased theme
        Gson gson = new Gson();
        // Linear scan of the stored array: with ["a","b"] stored and themeId "b", the loop returns
        // true at i = 1.
        List<String> themeIds = gson.fromJson(themeIdsJson, new TypeToken<List<String>>() {
        }.getType());
        for (int i = 0; i < themeIds.size(); i++) {
            if (themeId.equals(themeIds.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addPurchaseTheme(String themeId) {
        // Null or empty ids return at once, so nothing is stored and the view is not updated.
        if (themeId == null || themeId.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        List<String> themeIds;
        String themeIdsJson = SPFUtils.getPurchasedThemeJson(Utils.getApp());
        // With no stored list, a new one-element list is started.
        if (themeIdsJson == null || themeIdsJson.isEmpty()) {
            themeIds = new ArrayList<>();
            themeIds.add(themeId);
        } else {
            themeIds = new Gson().fromJson(themeIdsJson, new TypeToken<List<String>>() {
            }.getType());
            // The id is appended without checking for it first, so the stored list can hold
            // repeats. isPurchasedTheme still returns true at the first match.
            themeIds.add(themeId);
        }
        String json = gson.toJson(themeIds);
        // The whole list is written back as a single JSON array before the view hides its purchase
        // controls.
        SPFUtils.setPurchasedThemeJson(Utils.getApp(), json);
        //update view status
        if (isViewAttached()) {
            getView().hidePurchaseTheme();
        }
    }

    public void shareImgToWx(final Context context, String imgUrl, final String category) {
        // An empty URL returns before the share event is recorded.
        if (imgUrl == null || imgUrl.isEmpty()) {
            return;
        }
        EventUtils.recordThinkDataEvent(context, "theme_share", "theme_name", category);
        // The name is the MD5 of the URL plus ".jpg", the same name the download step saves under.
        // A second share of the same URL therefore skips the download.
        File saveFile = getSaveShareFile(imgUrl);
        if (saveFile.exists()) {
            ShareUtils.shareWechatMoment(context, "", saveFile.getPath(), "");
        } else {
            getView().showProgressBar();
            Api.getApiService().downloadFileFromNet(imgUrl)
                    .subscribeOn(Schedulers.io())
                    .map(responseBody -> {
                        byte[] bytes = responseBody.bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        String fileName = Utils.md5(imgUrl);
                        ShareUtils.saveImageToGallery(context, bitmap, fileName);
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // so recycle is skipped then.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return new File(ShareUtils.getPhotoSavePath(context, fileName + ".jpg")).getPath();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String path) {
                            if (isViewAttached()) {
                                getView().hideProgressBar();
                                ShareUtils.shareWechatMoment(context, "", path, "");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed download or save, the progress bar is hidden and nothing
                            // is shared.
                            if (isViewAttached()) {
                                getView().hideProgressBar();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (isViewAttached()) {
                                getView().hideProgressBar();
                            }
                        }
                    });

        }
    }

    /**
     * Uses the application instance as the context, so it can be called without an activity
     * context. It yields the same path the download step writes.
     */
    public File getSaveShareFile(String imgUrl) {
        String fileName = Utils.md5(imgUrl);
        return new File(ShareUtils.getPhotoSavePath(AppColorDreamer.getInstance(), fileName + ".jpg"));
    }

    /**
     * Passes the record straight to GreenDaoUtils.updateTemplate, adding nothing of its own.
     */
    public void updateImgInfo(ImgInfo imgInfo) {
        GreenDaoUtils.updateTemplate(imgInfo);
    }

    /**
     * Sets hideTab on every item of type 3, changing the list in place. A null or empty list is
     * left alone.
     */
    public void refreshFastTab(List<ThemeMultipleItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemType() == 3 && list.get(i) != null) {
                list.get(i).hideTab = true;
            }
        }
    }
}
