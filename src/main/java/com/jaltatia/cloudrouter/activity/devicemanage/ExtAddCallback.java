package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The router's answer to adding one found extender. An added extender leaves the found list (its
 * add button, view, stays disabled); a refused add asks the user to re-power the extender.
 */
class ExtAddCallback extends AbstractApiCallback<Object> {
    final HyFiSearchActivity activity;
    final View view;
    final CloudHyfiExtBean ext;

    ExtAddCallback(HyFiSearchActivity activity, View view, CloudHyfiExtBean ext) {
        this.activity = activity;
        this.view = view;
        this.ext = ext;
    }

    @Override
    protected void onResponse(final ApiResponse<Object> response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.error.code != 0) {
                    activity.showRepowerDialog();
                    return;
                }
                view.setEnabled(false);
                activity.removeExt(ext);
                activity.foundExts.remove(ext);
                activity.extAdapter.setData(activity.foundExts);
                ToastUtil.showToast(R.string.hyfi_add_success);
            }
        });
    }
}
