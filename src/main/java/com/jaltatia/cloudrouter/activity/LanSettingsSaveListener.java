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
    final CloudLanSettings this$0;

    LanSettingsSaveListener(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.isDataChanged()) {
            ToastUtil.showToast(R.string.lan_settings_not_change);
            return;
        }
        if (this$0.ipMode != 0 && (!this$0.ipEditor.isValid() || !this$0.netmaskEditor.isValid())) {
            return;
        }
        this$0.progressDialog = ProcessDialog.create(this$0);
        this$0.progressDialog.show();
        CachedThreadPool.getExecutor().execute(this$0.checkTask);
    }
}
