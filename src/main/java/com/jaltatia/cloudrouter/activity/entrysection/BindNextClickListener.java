package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Shows the loading dialog and starts the account step; the handler runs the binding after it.
 */
class BindNextClickListener implements View.OnClickListener {
    final AccountBindDutActivity activity;

    BindNextClickListener(AccountBindDutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissLoadingDialog();
        activity.loadingDialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.device_binding));
        CachedThreadPool.getExecutor().execute(activity.accountTask);
    }
}
