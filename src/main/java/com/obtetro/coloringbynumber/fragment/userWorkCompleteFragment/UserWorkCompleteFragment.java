/*
 * Reuses the works page for finished works by overriding its two hooks: the query flag and what a
 * tap opens.
 */
package com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.fragment.UserWorkIncompleteFragment;

/**
 * Me tab page 1: the finished works; a tap opens the finished screen of the work.
 */
public class UserWorkCompleteFragment extends UserWorkIncompleteFragment {

    public static UserWorkCompleteFragment newInstance() {
        return new UserWorkCompleteFragment();
    }

    @Override
    protected boolean showsFinished() {
        return true;
    }

    /**
     * This casts mContext, so the page must be hosted by a TemplateActivity; it opens the work by
     * its picture id and svg file name.
     */
    @Override
    protected void openWork(UserWork userWork) {
        ((TemplateActivity) mContext).showTemplateCompleteFragment(userWork.getImgInfoId(), userWork.getSvgFileName());
    }
}
