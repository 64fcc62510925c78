/*
 * Handles the router's reply to an extender delete. An error shows a toast; on success the row at
 * the fragment's pendingIndex is removed on the UI thread.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;

/**
 * A deleted extender's row (pendingIndex) leaves the list; a refused delete is told in a toast.
 */
class DeleteHyfiCallback extends AbstractApiCallback<Object> {
    final TerminalHyfiFragment fragment;

    DeleteHyfiCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResponse(ApiResponse<Object> response) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (response.error.code != 0) {
            fragment.showToast(activity.getString(R.string.hyfi_delete_fail));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // pendingIndex is read only when this runs, so it depends on
                // DeleteHyfiConfirmListener having set it before the delete and on nothing
                // changing it in between.
                fragment.removeExt(fragment.pendingIndex);
            }
        });
    }
}
