/*
 * Supplies template pages by running a GreenDao query off the main thread and reporting the result
 * through a callback. The constructor first fills in the app time zone and country code in
 * preferences when they are empty. The model has no fields, so each getLocalData call stands
 * alone.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AppColorDreamer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TemplateFragmentModel implements TemplateFragmentContract.Model {

    /**
     * Runs on every construction but only writes a value that is still empty, so later
     * constructions leave the first stored time zone ID and country code unchanged.
     */
    TemplateFragmentModel() {
        //首先第一次使用的时候，要进行赋值
        String cTzId = SPFUtils.getAppTimeZone(AppColorDreamer.getInstance());
        String cZone = SPFUtils.getAppZone(AppColorDreamer.getInstance());

        if (TextUtils.isEmpty(cTzId)) {
            cTzId = TimeZone.getDefault().getID();
            SPFUtils.setAppTimeZone(AppColorDreamer.getInstance(), cTzId);
        }

        if (TextUtils.isEmpty(cZone)) {
            cZone = Utils.getCurrentCountryCode(AppColorDreamer.getInstance());
            SPFUtils.setAppZone(AppColorDreamer.getInstance(), cZone);
        }
    }

    @Override
    public void getLocalData(int pageIndex, String category, boolean isUpdateCategory, boolean isHideFinishPic,
                             TemplateDataCallBack<List<ImgInfo>> callBack) {
        // The query runs on the io scheduler, asking for TemplateConfig.LIMIT items from
        // pageIndex, and its result is copied into a new ArrayList. onSuccess and onFail are
        // delivered on the main thread.
        Observable.just("")
                .map(s -> new ArrayList<ImgInfo>(GreenDaoUtils.queryServerImg(pageIndex, TemplateConfig.LIMIT, category, isUpdateCategory, isHideFinishPic)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<ImgInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onStart fires on the calling thread as soon as the chain is subscribed,
                        // before the query runs.
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<ImgInfo> list) {
                        if (callBack != null) {
                            callBack.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A query exception ends up here on the main thread. Only its message is
                        // logged, and the callback gets onFail with no detail.
                        LogUtils.Loge("CJY==feature", e.getMessage());
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
