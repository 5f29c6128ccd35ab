/*
 * Defines how the home screen's presenter hands the view its category pages with their tab titles
 * and its banners, along with the progress and error states around them.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.fragment.BaseFragment;

import java.util.List;

public interface TemplateMainFragmentContract {

    interface View {
        void showProgress();

        void hideProgress();

        void showErrorView();

        void hideErrorView();

        void bindTemplateData(boolean onlyBonus);

        void bindTemplateFragment(List<BaseFragment> fragmentList, List<String> stringList);

        void bindBannerData(List<BannerBean> data);
    }

    interface Presenter {
        void loadTemplateFragment();

        void getBannerData();
    }
}
