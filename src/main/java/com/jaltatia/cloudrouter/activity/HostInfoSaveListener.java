package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Title bar save button: the edited name is sent to the router for this client (kept blocked).
 */
class HostInfoSaveListener implements View.OnClickListener {
    final HostInfoBlockedActivty activity;

    HostInfoSaveListener(HostInfoBlockedActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hostInfo.hostname = CommonUtils.urlEncode(activity.hostnameEdit.getEditText());
        new HostInfoUpdateTask(activity).start();
    }
}
