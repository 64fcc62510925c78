package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.DHCPEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Save: with every field valid, the form goes to the router (lease time in seconds); the handler
 * gets the outcome (0 saved, 1 refused with the code in arg1). A field in error is refused on
 * screen.
 */
class DhcpSettingsSaveListener implements View.OnClickListener {
    final CloudDHCPSettings this$0;

    DhcpSettingsSaveListener(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.ipPoolStartEditor.isValid() || !this$0.ipPoolEndEditor.isValid() || !this$0.leaseTimeEditor.isValid()
                || !this$0.gatewayEditor.isValid() || !this$0.dnsPrimaryEditor.isValid()
                || !this$0.dnsSecondaryEditor.isValid()) {
            ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
            return;
        }
        DHCPEntity entity = new DHCPEntity();
        entity.enable = "off".equals(this$0.dhcpModeItem.getTag()) ? "0" : "1";
        entity.auto = this$0.dhcpEntity.auto;
        entity.pool_start = this$0.ipPoolStartEditor.getText().toString();
        entity.pool_end = this$0.ipPoolEndEditor.getText().toString();
        entity.lease_time = Long.parseLong(this$0.leaseTimeEditor.getText().toString()) * 60;
        entity.gateway = this$0.gatewayEditor.getText().toString();
        entity.pri_dns = this$0.dnsPrimaryEditor.getText().toString();
        entity.snd_dns = this$0.dnsSecondaryEditor.getText().toString();
        FirmwareApi.setDhcpSettings(this$0, true, CommonUtils.getStringSafe(R.string.wlan_settings_doing), entity,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        this$0.handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        this$0.handler.obtainMessage(1, error.code, 0).sendToTarget();
                    }
                });
    }
}
