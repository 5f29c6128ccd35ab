/*
 * Splits a template category page into view, presenter and model. The presenter passes each page
 * request straight to the model along with a callback. From that callback's results it drives the
 * view's progress, error and complete states and hands the view the templates.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

public interface TemplateFragmentContract {

    interface View {
        void showProgress();

        void hideProgress();

        void showErrorView();

        void hideErrorView();

        void showCompleteView();

        void hideCompleteView();

        void bindLocalData(List<ImgInfo> list, boolean isLoadMore);
    }

    interface Presenter {
        void getLocalData(int pageIndex, String category, boolean isUpdateCategory, boolean hideFinishPic);
    }

    interface Model {
        void getLocalData(int pageIndex, String category, boolean isUpdateCategory, boolean isHideFinishPic,
                          TemplateDataCallBack<List<ImgInfo>> callBack);
    }
}
