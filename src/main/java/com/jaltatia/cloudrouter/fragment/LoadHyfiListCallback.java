/*
 * Turns the extender list reply into the adapter's data. Null rows are filtered into a new list
 * off the UI thread, then on the UI thread the adapter gets that list, hyfiLoaded is set and
 * refreshUi runs.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the connected extenders (the table's free rows come back as null and are skipped). A
 * failed read leaves the list as it is.
 */
class LoadHyfiListCallback extends AbstractApiCallback<List<CloudHyfiExtBean>> {
    final TerminalHyfiFragment fragment;

    LoadHyfiListCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResponse(ApiResponse<List<CloudHyfiExtBean>> response) {
        Activity activity = fragment.getActivity();
        // An error, a missing list or a detached fragment leaves the current rows and hyfiLoaded
        // untouched.
        if (response.error.code != 0 || response.result == null || activity == null) {
            return;
        }
        // A new list is built, so the reply's list is not changed; for example, a reply of [A,
        // null, B] becomes [A, B].
        final List<CloudHyfiExtBean> exts = new ArrayList<CloudHyfiExtBean>();
        for (CloudHyfiExtBean ext : response.result) {
            if (ext != null) {
                exts.add(ext);
            }
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.extAdapter.setData(exts);
                fragment.hyfiLoaded = true;
                fragment.refreshUi();
            }
        });
    }
}
