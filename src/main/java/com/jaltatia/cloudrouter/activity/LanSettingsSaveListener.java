package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * Save of the LAN settings: nothing changed only says so; in manual mode an address or netmask
 * the editors refuse stops here; else checkTask sends the settings with a progress dialog up.
 */
class LanSettingsSaveListener implements View.OnClickListener {
    final CloudLanSettings activity;

    LanSettingsSaveListener(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isDataChanged()) {
            ToastUtil.showToast(R.string.lan_settings_not_change);
            return;
        }
        if (activity.ipMode != 0 && (!activity.ipEditor.isValid() || !activity.netmaskEditor.isValid())) {
            return;
        }
        activity.progressDialog = ProcessDialog.create(activity);
        activity.progressDialog.show();
        CachedThreadPool.getExecutor().execute(activity.checkTask);
    }
}
