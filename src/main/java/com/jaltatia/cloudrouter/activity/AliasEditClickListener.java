package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Title bar edit button: asks for a new name, with the client's name as the hint.
 */
class AliasEditClickListener implements View.OnClickListener {
    final HostInfoActivity activity;

    AliasEditClickListener(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAliasDialog(null, CommonUtils.urlDecode(activity.hostInfo.hostname));
    }
}
