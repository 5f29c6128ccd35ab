/*
 * A full-screen, focusable popup that loads a picture from a URL with Glide and closes on either
 * tap. Tapping the picture opens BestWeekActivity with "window" as its source; the close label
 * only dismisses. The class never shows itself.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;

import six.secai.gongju.R;

/**
 * Announces the pictures of the week: the picture at url opens the best-week screen.
 */
public class BestWeekWindow extends PopupWindow {

    public BestWeekWindow(Activity activity, String url) {
        // The final true makes the window focusable, so it takes key events such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_best_week, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView imageView = getContentView().findViewById(R.id.best_week_iv);
        GlideApp.with(activity).load(url).into(imageView);
        imageView.setOnClickListener(v -> {
            // Dismissing first removes the window before the next screen opens.
            dismiss();
            BestWeekActivity.launch(activity, "window");
        });
        getContentView().findViewById(R.id.best_week_close_tv).setOnClickListener(v -> dismiss());
    }
}
