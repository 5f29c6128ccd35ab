/*
 * Shows the Mickey event page. launch() passes a "from" label, initView picks the reward text from
 * SPFTopicUtils, and initData records an entry event with that label.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;

import six.secai.gongju.R;

/**
 * The Mickey event page opened from its home button: whether a reward waits to be received.
 */
public class MickeyActivity extends BaseActivity {

    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, MickeyActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mickey;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        TextView rewardTv = findViewById(R.id.tv_mickey_reward);
        // The text is chosen once, from the stored reward state at the moment the view is built;
        // nothing in this class sets it again while the page stays open.
        rewardTv.setText(SPFTopicUtils.haveUnReceiveReward() ? R.string.mickey_reward_waiting : R.string.mickey_reward_none);
    }

    @Override
    protected void initData() {
        // The label is null when the activity was started without launch().
        EventUtils.recordThinkDataEvent(this, "mickey_enter", "from", getIntent().getStringExtra("from"));
    }
}
