/*
 * Turns one page request into view updates. The model's callback shows progress, errors, the
 * all-done view and the loaded templates, and load-more batches change less of the page than a
 * first page does.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * Loads one category page by page. pageIndex is the offset of the first template to read; 0 is
 * the first page, anything else is a load-more batch.
 */
public class TemplateFragmentPresenter extends BasePresenter<TemplateFragmentContract.View> implements TemplateFragmentContract.Presenter {

    private TemplateFragmentModel mModel;

    TemplateFragmentPresenter() {
        this.mModel = new TemplateFragmentModel();
    }

    @Override
    public void getLocalData(int pageIndex, String category, boolean isUpdateCategory, boolean hideFinishPic) {
        // For example, pageIndex 0 is a first page, while pageIndex 20 is a load-more batch.
        boolean isLoadMore = pageIndex > 0;
        mModel.getLocalData(pageIndex, category, isUpdateCategory, hideFinishPic, new TemplateDataCallBack<List<ImgInfo>>() {
            @Override
            public void onStart() {
                // Every callback checks isViewAttached, since the query may finish after the view
                // has gone; a load-more batch shows no full-page progress.
                if (!isLoadMore && isViewAttached()) {
                    getView().showProgress();
                }
            }

            @Override
            public void onSuccess(List<ImgInfo> data) {
                if (isViewAttached()) {
                    getView().hideProgress();
                    getView().hideErrorView();
                    // A first page left empty by hiding finished pictures means all are done.
                    if (!isLoadMore && hideFinishPic && data.isEmpty()) {
                        getView().showCompleteView();
                    } else if (!isLoadMore) {
                        getView().hideCompleteView();
                    }
                    // A load-more batch never touches the complete view, even when it comes back
                    // empty; in every case the view receives the data.
                    getView().bindLocalData(data, isLoadMore);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideProgress();
                    // A failed load-more batch shows no error page, so the templates already
                    // listed stay visible.
                    if (!isLoadMore) {
                        getView().showErrorView();
                    }
                }
            }
        });
    }
}
