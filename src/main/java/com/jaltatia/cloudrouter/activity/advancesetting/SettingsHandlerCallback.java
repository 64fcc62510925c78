/*
 * Drives the file-sharing screen from messages on the activity's handler. The first load runs as a
 * chain: MSG_INITIAL asks for the account; its reply fills the switch and fields and asks for the
 * mount table; that reply fills deviceList, clears isFirstRun and posts MSG_LOAD_END, which stops
 * the loading view and refreshes. Every other message closes any loading dialog first. Its error
 * code comes from arg1 when obj is null, or from the reply's error_code otherwise. On any nonzero
 * code it stops loading and shows the error, so only replies with code 0 reach the switch.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.FilessGetConfigSecurity;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;

/**
 * The screen's steps. The first load asks for the NAS account, then for the mount table; the
 * load-end message sent at the start finds the first run still going and waits for the one the
 * mount table sends. Saves and ejects end with their result. A reply with an error shows it.
 */
class SettingsHandlerCallback implements Handler.Callback {
    /**
     * A reply arrives with what set to one of these values and is handled by that value.
     */
    static final int MSG_INITIAL = 0;
    static final int MSG_SECURITY_QUERY = 1;
    static final int MSG_LOAD_END = 2;
    static final int MSG_MOUNT_QUERY = 3;
    static final int MSG_SET_CONFIG = 5;
    static final int MSG_UNMOUNT = 6;

    final CloudFileShareSettings activity;

    SettingsHandlerCallback(CloudFileShareSettings activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_INITIAL) {
            activity.requestSecurityConfig();
            return true;
        }
        if (msg.what == MSG_LOAD_END) {
            // While isFirstRun is set, this message is dropped; the mount-table reply clears the
            // flag and posts it again.
            if (!activity.isFirstRun) {
                activity.loadingView.stopLoading();
                activity.refreshUi();
            }
            return true;
        }
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        int errorCode = msg.obj == null ? msg.arg1 : JsonUtils.parseErrorCodeRsp((String) msg.obj).error_code;
        if (errorCode != 0) {
            activity.loadingView.stopLoading();
            activity.showErrorToast(errorCode, false, null, activity.resources.getString(R.string.filess_communicate_interrupt));
            return true;
        }
        JsonObject nas = JsonParser.parseString((String) msg.obj).getAsJsonObject().getAsJsonObject("nas");
        switch (msg.what) {
            case MSG_SECURITY_QUERY:
                JsonObject security = nas.getAsJsonObject("security_1");
                activity.securityConfig = new FilessGetConfigSecurity();
                activity.securityConfig.anonymous = security.get("anonymous").getAsString();
                activity.securityConfig.username = security.get("username").getAsString();
                activity.securityConfig.password = security.get("password").getAsString();
                // The router's anonymous "0" means the switch is on; any other value, such as "1",
                // leaves it off.
                activity.turnOn = "0".equals(activity.securityConfig.anonymous);
                activity.openCloseSwitch.setTurnOn(activity.turnOn);
                activity.accountEditor.setText(activity.securityConfig.username);
                activity.passwordEditor.setText(activity.securityConfig.password);
                // The mount table is asked for only after the account is in place, which keeps the
                // first load in order.
                activity.requestMountInfo();
                break;
            case MSG_MOUNT_QUERY:
                // Cleared first so each reply replaces the list; array entries that are not
                // objects are skipped.
                activity.deviceList.clear();
                for (JsonElement element : nas.getAsJsonArray("mount_info")) {
                    if (element.isJsonObject()) {
                        activity.deviceList.add(device(element.getAsJsonObject()));
                    }
                }
                if (activity.isFirstRun) {
                    activity.isFirstRun = false;
                    activity.handler.sendEmptyMessage(MSG_LOAD_END);
                } else {
                    activity.refreshUi();
                }
                break;
            case MSG_SET_CONFIG:
                // Stores what was just saved as the loaded state, taken from the form as it stands
                // now.
                activity.turnOn = activity.openCloseSwitch.getTurnOn();
                activity.securityConfig.anonymous = activity.turnOn ? "0" : "1";
                activity.securityConfig.username = activity.accountEditor.getText().toString();
                activity.securityConfig.password = activity.passwordEditor.getText().toString();
                activity.showInfoToast(999998, false, null, activity.resources.getString(R.string.action_result_right));
                break;
            case MSG_UNMOUNT:
                // Removes the row recorded by the eject dialog.
                activity.deviceList.remove(activity.selectedPosition);
                activity.refreshUi();
                activity.showInfoToast(999998, false, null, activity.resources.getString(R.string.filess_unmount_success));
                break;
        }
        return true;
    }

    /** One row of the router's mount table; the MAC is sent as a number or as "02-1A-2B-3C-4D-5E". */
    private static FilessGetDeviceSingleInfo device(JsonObject row) {
        FilessGetDeviceSingleInfo device = new FilessGetDeviceSingleInfo();
        device.name = row.get("name").getAsString();
        device.devname = row.get("devname").getAsString();
        device.size = row.get("size").getAsString();
        device.used = row.get("used").getAsString();
        device.free = row.get("free").getAsString();
        device.percent = row.get("percent").getAsString();
        device.position = row.get("position").getAsString();
        JsonElement mac = row.get("mac");
        if (mac != null && mac.getAsJsonPrimitive().isNumber()) {
            device.mac = mac.getAsLong();
        } else if (mac != null) {
            // Dashes and colons are stripped and the rest is read as hexadecimal, so "AA-BB"
            // becomes "AABB", which is 43707.
            device.mac = Long.parseLong(mac.getAsString().replaceAll("[-:]", ""), 16);
        }
        return device;
    }
}
