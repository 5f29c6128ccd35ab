/*
 * A plain form screen. Submit trims the text; an empty entry gets a prompt and the screen stays
 * open. Otherwise the text is recorded through EventUtils, the user is thanked and the screen
 * closes. Back closes it without recording anything.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import six.secai.gongju.R;

/**
 * Feedback from the settings popup: the text is recorded as a "feedback" event.
 */
public class FeedbackActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        EditText contentEt = findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_back_tv).setOnClickListener(v -> finish());
        findViewById(R.id.feedback_submit_tv).setOnClickListener(v -> {
            String content = contentEt.getText().toString().trim();
            // Whitespace-only input counts as empty, e.g. "   " trims to "" and only shows the
            // prompt.
            if (TextUtils.isEmpty(content)) {
                Utils.makeText("请输入反馈内容");
                return;
            }
            EventUtils.recordThinkDataEvent(this, "feedback", "content", content);
            Utils.makeText("感谢您的反馈");
            finish();
        });
    }

    @Override
    protected void initData() {
    }
}
