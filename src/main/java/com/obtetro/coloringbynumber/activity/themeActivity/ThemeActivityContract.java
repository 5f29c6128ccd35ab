/*
 * Declares the three roles of the theme page. The activity implements View, ThemeActivityPresenter
 * handles loading and purchase records, and the Model fetches the item list and reports back
 * through CallBack.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

public interface ThemeActivityContract {

    interface View {
        void showProgressBar();

        void hideProgressBar();

        void showErrorView();

        void hideErrorView();

        void bindData(List<ThemeMultipleItem> data);

        void hidePurchaseTheme();
    }

    interface Presenter {
        void getData(String themeId);

        /**
         * Answers from the stored purchase record, keyed by topic URL and theme number.
         */
        boolean isPurchasedTheme(String themeId, String themeNumber);

        void addPurchaseTheme(String themeId);
    }

    interface Model {
        void getData(String themeId, CallBack<List<ThemeMultipleItem>> callBack);
    }
}
