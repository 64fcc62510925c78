/*
 * Success step of the bind flow. A toast confirms the bind, the typed account goes back under the
 * "username" extra with result code 0, and the screen closes.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Returns the bound account to the account screen (result 0 with the username).
 */
class BindSuccessRunnable implements Runnable {
    final CloudAccountManageBindDeviceActivity activity;

    BindSuccessRunnable(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.showToast(R.string.cloud_device_bind_success);
        Intent data = new Intent();
        data.putExtra("username", activity.accountInput.getText().toString());
        // setResult precedes finish so that the opening screen receives the result.
        activity.setResult(0, data);
        activity.finish();
    }
}
