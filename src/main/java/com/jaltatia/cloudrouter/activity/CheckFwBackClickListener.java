package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The title bar's back button does what the back key does: it is ignored while loading.
 */
class CheckFwBackClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity this$0;

    CheckFwBackClickListener(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
