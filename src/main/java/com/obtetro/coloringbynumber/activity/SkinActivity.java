/*
 * Shows the skin page. launch() starts it with an "isFromStore" flag in the intent, getLayoutId()
 * names its layout, initView() only makes the back text call finish(), and initData() loads
 * nothing.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;

import six.secai.gongju.R;

/**
 * Skin page of the settings popup; the app has its default skin, shown as in use.
 */
public class SkinActivity extends BaseActivity {

    public static void launch(Context context, boolean isFromStore) {
        Intent intent = new Intent(context, SkinActivity.class);
        intent.putExtra("isFromStore", isFromStore);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_skin;
    }

    @Override
    public void initView() {
        findViewById(R.id.skin_back_tv).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
    }
}
