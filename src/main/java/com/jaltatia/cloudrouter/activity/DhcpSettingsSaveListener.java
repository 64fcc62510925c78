/*
 * Save button of the DHCP server settings screen. It checks every editor, builds a new DHCPEntity
 * from the form plus the auto value of the settings loaded earlier, and sends it with
 * FirmwareApi.setDhcpSettings while showing a progress text. The result comes back through the
 * screen's handler, which shows the toast and closes the screen on success.
 */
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
    final CloudDHCPSettings activity;

    DhcpSettingsSaveListener(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every editor is checked, including while the mode is off and the content layout is
        // hidden.
        if (!activity.ipPoolStartEditor.isValid() || !activity.ipPoolEndEditor.isValid() || !activity.leaseTimeEditor.isValid()
                || !activity.gatewayEditor.isValid() || !activity.dnsPrimaryEditor.isValid()
                || !activity.dnsSecondaryEditor.isValid()) {
            ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
            return;
        }
        DHCPEntity entity = new DHCPEntity();
        // The mode tag holds "on" or "off". Anything other than "off", including a null tag, sends
        // enable "1".
        entity.enable = "off".equals(activity.dhcpModeItem.getTag()) ? "0" : "1";
        // auto is not on the form, so it is copied from the loaded settings; dhcpEntity must
        // already be loaded when save is tapped.
        entity.auto = activity.dhcpEntity.auto;
        entity.pool_start = activity.ipPoolStartEditor.getText().toString();
        entity.pool_end = activity.ipPoolEndEditor.getText().toString();
        // The form shows minutes and the router keeps seconds, so 30 becomes 1800. parseLong
        // throws NumberFormatException on empty or non-numeric text, so this step relies on the
        // validation above.
        entity.lease_time = Long.parseLong(activity.leaseTimeEditor.getText().toString()) * 60;
        entity.gateway = activity.gatewayEditor.getText().toString();
        entity.pri_dns = activity.dnsPrimaryEditor.getText().toString();
        entity.snd_dns = activity.dnsSecondaryEditor.getText().toString();
        FirmwareApi.setDhcpSettings(activity, true, CommonUtils.getStringSafe(R.string.wlan_settings_doing), entity,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        activity.handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        // obtainMessage(what, arg1, arg2) puts the router's error code in arg1,
                        // where the handler looks up its message.
                        activity.handler.obtainMessage(1, error.code, 0).sendToTarget();
                    }
                });
    }
}
