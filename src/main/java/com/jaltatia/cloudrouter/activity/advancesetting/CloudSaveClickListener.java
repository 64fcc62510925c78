/*
 * Validates the file-sharing form and sends the NAS account to the router as one JSON set request.
 * The checks run in order, and each one ends the tap with a message: a load in progress, an
 * unchanged form, then, only with the switch on, an empty field and a field its editor refuses.
 * The loading dialog is stored on the activity so that the reply handling can dismiss it.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Saves the NAS account with the rules of the file-sharing screen: nothing changed, then (switch
 * on) an empty or refused account or password, stop the save. A switch that is on means no
 * anonymous access.
 */
class CloudSaveClickListener implements View.OnClickListener {
    final CloudFileShareSettings activity;

    CloudSaveClickListener(CloudFileShareSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.loadingView.isLoading()) {
            return;
        }
        if (!activity.isSettingChanged()) {
            ViewUtils.showTipDialog(activity, R.string.filess_settings_not_change);
            return;
        }
        // With the switch off the fields are not checked, so an empty account still passes and is
        // sent with anonymous set to 1.
        boolean on = activity.openCloseSwitch.getTurnOn();
        String account = activity.accountEditor.getText().toString();
        String password = activity.passwordEditor.getText().toString();
        if (on && (account.length() == 0 || password.length() == 0)) {
            ToastUtil.showErrorToast(R.string.filess_empty_account_password);
            return;
        }
        if (on && (!activity.accountEditor.isValid() || !activity.passwordEditor.isValid())) {
            ToastUtil.showErrorToast(R.string.filess_error_account_password);
            return;
        }
        JsonObject security = new JsonObject();
        security.addProperty("anonymous", on ? 0 : 1);
        security.addProperty("username", account);
        security.addProperty("password", password);
        JsonObject nas = new JsonObject();
        nas.add("security_1", security);
        // The body reads
        // {"method":"set","nas":{"security_1":{"anonymous":…,"username":…,"password":…}}}.
        JsonObject request = new JsonObject();
        request.addProperty("method", "set");
        request.add("nas", nas);
        activity.loadingDialog = ViewUtils.showLoadingDialog(activity, activity.getString(R.string.setting_wifi_save));
        activity.loadingDialog.show();
        activity.saveFilessConfig(request.toString());
    }
}
