/*
 * Handles the reply to a Wi-Fi save. A nonzero code shows the save-failure toast; otherwise
 * openSearch runs on the UI thread.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;

/**
 * Once the 2.4 GHz band is on, the search opens; a refusal is told in a toast.
 */
class EnableHyfiCallback extends AbstractApiCallback<Object> {
    final TerminalHyfiFragment fragment;

    EnableHyfiCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResponse(ApiResponse<Object> response) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            // A detached fragment has no activity to post to or take strings from, so the reply is
            // dropped.
            return;
        }
        if (response.error.code != 0) {
            fragment.showToast(activity.getString(R.string.hyfi_wireless_save_fail));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.openSearch();
            }
        });
    }
}
