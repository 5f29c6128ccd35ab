/*
 * Shows the best-of-the-week picture. launch() puts the caller's "from" label in the intent.
 * initView wires the back button and loads the stored entry image. initData records an analytics
 * event with that label.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import six.secai.gongju.R;

/**
 * The best-of-the-week page opened from its home button or its list entry: the week's image.
 */
public class BestWeekActivity extends BaseActivity {

    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, BestWeekActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_best_week;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // The image address comes from SPFUtils. Glide loads it into the ImageView and ties the
        // request to this activity's lifecycle.
        GlideApp.with(this).load(SPFUtils.getBestWeekEntryItemImg())
                .into((ImageView) findViewById(R.id.iv_best_week));
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the activity was started without launch(), so the event
        // then carries a null "from".
        EventUtils.recordThinkDataEvent(this, "best_week_enter", "from", getIntent().getStringExtra("from"));
    }
}
