/*
 * Holds configured key events sorted into one list per ad type, and uploads an event when the
 * stored counter for its type equals the event's num. setSerJson fills the lists from a JSON
 * array. postEvent is reached after AdSp increments a counter. The counts themselves live in
 * AdSp's preferences, not here. The lists are plain ArrayLists written by setSerJson and read by
 * postEvent, with no locking between them.
 */
package com.obtetro.coloringbynumber.KKMediation.keyevent;

import android.content.Context;
import android.util.Log;

import com.valnetor.feature_vivo_event.ChannelEventManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KeyEvent {
    /**
     * Kept only to read counters through AdSp.getADShowNum.
     */
    private Context mContext;
    /**
     * A parsed bean is added to exactly one of these lists, chosen by its adType.
     */
    private List<KeyEventBean> rewardOpenList = new ArrayList<>();
    private List<KeyEventBean> rewardImList = new ArrayList<>();
    private List<KeyEventBean> rewardClickList = new ArrayList<>();
    private List<KeyEventBean> interList = new ArrayList<>();
    private List<KeyEventBean> interClickList = new ArrayList<>();

    private List<KeyEventBean> nativeList = new ArrayList<>();
    private List<KeyEventBean> nativeClickList = new ArrayList<>();

    public KeyEvent(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Adds to the existing lists and never replaces them, so a second call keeps the earlier
     * entries as well. Entries with an adType outside 0–6 are dropped. Gson parses the whole array
     * before the loop, so a syntax error, or an empty or "null" config, adds no entries at all.
     */
    public void setSerJson(String json) {
        // The anonymous TypeToken subclass captures the generic List<KeyEventBean> type, so Gson
        // builds KeyEventBean objects rather than maps.
        Type type = new TypeToken<List<KeyEventBean>>() {
        }.getType();
        try {
            List<KeyEventBean> list = new Gson().fromJson(json, type);
            if (list == null) {
                return;
            }
            for (KeyEventBean keyEventBean : list) {
                // An entry with no adType key keeps the int default 0, so it lands in the
                // reward-show list.
                int adType = keyEventBean.getAdType();
                switch (adType) {
                    case AdSp.AdType.REWARD:
                        rewardOpenList.add(keyEventBean);
                        break;
                    case AdSp.AdType.REWARD_CLICK:
                        rewardClickList.add(keyEventBean);
                        break;
                    case AdSp.AdType.INTERSTITIAL:
                        interList.add(keyEventBean);
                        break;
                    case AdSp.AdType.NATIVE:
                        nativeList.add(keyEventBean);
                        break;
                    case AdSp.AdType.INTERSTITIAL_CLICK:
                        interClickList.add(keyEventBean);
                        break;
                    case AdSp.AdType.NATIVE_CLICK:
                        nativeClickList.add(keyEventBean);
                        break;
                    case AdSp.AdType.REWARD_IM:
                        rewardImList.add(keyEventBean);
                        break;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * For the given type, uploads every bean whose num equals the current stored count. Several
     * beans with the same num all upload. A num the count never equals exactly never fires.
     * Example: beans with num 3 and 5 for type 2 upload on the 3rd and 5th interstitial show, and
     * nothing is uploaded on the 4th. Types outside 0–6 match no case and do nothing.
     */
    public void postEvent(int adType) {
        switch (adType) {
            case AdSp.AdType.REWARD:
                if(rewardOpenList.size()==0){
                    return;
                }
                for (KeyEventBean keyEventBean : rewardOpenList) {
                    // The counter is reread from preferences for each bean. Because AdSp used
                    // apply(), this sees the increment it just made.
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.REWARD)) {

                        Log.d("ads", "准备上传" + keyEventBean.toString());
                        // Arguments go in the order cvtype, eventName, pointName. A field missing
                        // from the JSON is passed on as null.
                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.REWARD_CLICK:
                if(rewardClickList.size()==0){
                    return;
                }
                // Same matching as the reward case, against the type 1 counter.
                for (KeyEventBean keyEventBean : rewardClickList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.REWARD_CLICK)) {
                        Log.d("ads", "准备上传" + keyEventBean.toString());
                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.INTERSTITIAL:
                if(interList.size()==0){
                    return;
                }
                // Same matching, against the type 2 counter.
                for (KeyEventBean keyEventBean : interList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.INTERSTITIAL)) {
                        Log.d("ads", "准备上传" + keyEventBean.toString());

                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.NATIVE:
                if(nativeList.size()==0){
                    return;
                }
                // Same matching, against the type 3 counter. clearNativeADShowNum does not reset
                // this counter.
                for (KeyEventBean keyEventBean : nativeList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.NATIVE)) {
                        Log.d("ads", "准备上传" + keyEventBean.toString());

                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.INTERSTITIAL_CLICK:
                if(interClickList.size()==0){
                    return;
                }
                // Same matching, against the type 4 counter.
                for (KeyEventBean keyEventBean : interClickList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.INTERSTITIAL_CLICK)) {

                        Log.d("ads", "准备上传" + keyEventBean.toString());
                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.NATIVE_CLICK:
                if(nativeClickList.size()==0){
                    return;
                }
                // Same matching, against the type 5 counter.
                for (KeyEventBean keyEventBean : nativeClickList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.NATIVE_CLICK)) {

                        Log.d("ads", "准备上传" + keyEventBean.toString());
                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
            case AdSp.AdType.REWARD_IM:
                if(rewardImList.size()==0){
                    return;
                }
                // Same matching, against the type 6 counter.
                for (KeyEventBean keyEventBean : rewardImList) {
                    if (keyEventBean.getNum() == AdSp.getADShowNum(mContext, AdSp.AdType.REWARD_IM)) {

                        Log.d("ads", "准备上传" + keyEventBean.toString());
                        ChannelEventManager.instance.uploadEvent(keyEventBean.getCvtype(), keyEventBean.getEventName()
                                , keyEventBean.getPointName());
                    }
                }
                break;
        }
    }

}
