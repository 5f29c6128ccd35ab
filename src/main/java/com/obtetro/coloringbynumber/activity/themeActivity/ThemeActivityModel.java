/*
 * Fetches the topic URL on the io scheduler and parses the body as a JSON array. Each array
 * element becomes a ThemeMultipleItem through Gson. Elements that carry a "name" are joined to the
 * local template through GreenDaoUtils, all before switching to the main thread. The callback then
 * receives the list, or onFail on any error along the way.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.LogUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a topic: a JSON array of theme items from the given URL. An item that names a picture
 * ("name") gets the local template of that name, and is dropped when there is none.
 */
public class ThemeActivityModel implements ThemeActivityContract.Model {

    @Override
    public void getData(String themeId, CallBack<List<ThemeMultipleItem>> callBack) {
        // The themeId argument is used directly as the download address.
        Api.getApiService().downloadFileFromNet(themeId)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    Gson gson = new Gson();
                    // The whole body is read into one string. A top-level value that is not an
                    // array throws IllegalStateException, which reaches onError and then onFail.
                    JsonArray array = JsonParser.parseString(responseBody.string()).getAsJsonArray();
                    List<ThemeMultipleItem> list = new ArrayList<>();
                    for (JsonElement element : array) {
                        JsonObject object = element.getAsJsonObject();
                        // Gson fills the item's declared fields from the object. imgInfo is set
                        // separately below, because it comes from the local database.
                        ThemeMultipleItem item = gson.fromJson(object, ThemeMultipleItem.class);
                        if (object.has("name")) {
                            // The lookup runs on the io thread, where the map step executes, so
                            // the database query stays off the main thread.
                            item.imgInfo = GreenDaoUtils.queryTemplate(object.get("name").getAsString());
                            if (item.imgInfo == null) {
                                // For example, an array of five objects where one names a template
                                // missing locally gives a list of four, in the original order.
                                continue;
                            }
                        }
                        list.add(item);
                    }
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeMultipleItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ThemeMultipleItem> list) {
                        if (callBack != null) {
                            callBack.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs only the message; a null message is passed through as is.
                        LogUtils.Loge("APP==theme", e.getMessage());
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
