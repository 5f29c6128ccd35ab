/*
 * Builds the home screen pages synchronously from resources, so progress is shown and hidden
 * within the same call.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.content.res.Resources;

import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.fragment.templateFragment.TemplateFragment;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import six.secai.gongju.R;

/**
 * Builds the category pages of the home screen: one TemplateFragment per category ("-1" is the
 * newest templates), plus the bonus page when the remote config turns it on.
 */
public class TemplateMainFragmentPresenter extends BasePresenter<TemplateMainFragmentContract.View> implements TemplateMainFragmentContract.Presenter {

    @Override
    public void loadTemplateFragment() {
        if (!isViewAttached()) {
            return;
        }
        getView().showProgress();
        Resources res = Utils.getApp().getResources();
        String[] keys = res.getStringArray(R.array.template_category_keys);
        String[] titles = res.getStringArray(R.array.template_category_titles);
        // The capacity leaves room for the optional bonus page.
        List<BaseFragment> fragmentList = new ArrayList<>(keys.length + 1);
        List<String> titleList = new ArrayList<>(keys.length + 1);
        // Keys and titles pair by index, so the titles array must be at least as long as the keys
        // array or the loop throws; any extra titles are ignored. For example, three keys give
        // three pages in array order.
        for (int i = 0; i < keys.length; i++) {
            fragmentList.add(TemplateFragment.newInstance(keys[i]));
            titleList.add(titles[i]);
        }
        if (GameConfig.getShowBonusFragment()) {
            // The bonus page always comes last, after every category, and its title comes from a
            // string resource rather than the titles array.
            fragmentList.add(new BonusFragment());
            titleList.add(Utils.getString(R.string.type_100));
        }
        getView().hideProgress();
        getView().hideErrorView();
        // Both lists have the same length and order, so tab i shows title i.
        getView().bindTemplateFragment(fragmentList, titleList);
    }

    @Override
    public void getBannerData() {
        if (isViewAttached()) {
            // The home banners are local pictures: the view fills the list itself.
            getView().bindBannerData(new ArrayList<>());
        }
    }
}
