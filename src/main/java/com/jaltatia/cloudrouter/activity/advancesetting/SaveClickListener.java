/*
 * Handles the Save button. It stops with no further message if any of the three fields has an
 * error. Otherwise it builds a PPPoE bean from the field text and the picker-row tags. It then
 * creates a loading dialog and a confirm dialog whose confirm action is the same SaveTask, and
 * runs that task on the single-thread executor.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.TextUtils;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class SaveClickListener implements View.OnClickListener {

    final RouterNetSettingsPppoeActivity activity;

    SaveClickListener(RouterNetSettingsPppoeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The checks run in order: MTU, then server, then access. Any error message ends the
        // click; the fields show their own error state.
        if (!TextUtils.isEmpty(activity.getErrorMessage(activity.mtuEdit))){
            return;
        }
        if (!TextUtils.isEmpty(activity.getErrorMessage(activity.serverEdit))){
            return;
        }
        if (!TextUtils.isEmpty(activity.getErrorMessage(activity.accessEdit))){
            return;
        }


        RouterProtocolPppoeBean pppoeBean = new RouterProtocolPppoeBean();
        pppoeBean.mtu = Integer.parseInt(activity.mtuEdit.getText().toString());
        // The tags hold Integers set in onSetupViews or onActivityResult, so toString followed by
        // parseInt recovers them. The WAN rate is not put in the bean; SaveTask reads it
        // separately.
        pppoeBean.conn_mode = Integer.parseInt(activity.connModeItem.getTag().toString());
        pppoeBean.dial_mode = Integer.parseInt(activity.dialModeItem.getTag().toString());
        pppoeBean.server = activity.serverEdit.getText().toString();
        pppoeBean.access = activity.accessEdit.getText().toString();
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity.activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity.activity);
        SaveTask saveTask = new SaveTask(this, dialog, pppoeBean, confirmDialog);
        // Confirming the dialog reruns the same task with the same bean. ShowResultTask opens this
        // dialog when the save returns -1.
        confirmDialog.setConfirmAction(saveTask);

        SingleThreadPool.getExecutor().execute(saveTask);
    }
}
