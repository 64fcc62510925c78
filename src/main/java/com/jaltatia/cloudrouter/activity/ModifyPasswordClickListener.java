/*
 * Click handler on the bound device list that starts CloudAccountModifyPasswordActivity, passing
 * the stored account email as the "username" extra.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.activity.accountmanage.CloudAccountModifyPasswordActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Opens the password change of the signed-in account.
 */
class ModifyPasswordClickListener implements View.OnClickListener {
    final CloudBindDeviceListViewActivity activity;

    ModifyPasswordClickListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, CloudAccountModifyPasswordActivity.class);
        // Read at tap time, not when the listener is made, so the account stored at that moment is
        // used.
        intent.putExtra("username", PreferenceHelper.getUserEmail());
        activity.startActivity(intent);
    }
}
