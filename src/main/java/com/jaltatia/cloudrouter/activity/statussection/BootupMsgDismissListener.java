package com.jaltatia.cloudrouter.activity.statussection;

import android.content.DialogInterface;

import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.Iterator;

/**
 * When a notice closes and more follow it, the notices are read again and the next one shows
 * (the closed one no longer counts as a boot-up notice).
 */
class BootupMsgDismissListener implements DialogInterface.OnDismissListener {
    final TPRouterStatusActivity activity;
    final Iterator<AppPushMsgBroadcastEntity> iterator;
    final WarningDialog dialog;

    BootupMsgDismissListener(TPRouterStatusActivity activity, Iterator<AppPushMsgBroadcastEntity> iterator,
            WarningDialog dialog) {
        this.activity = activity;
        this.iterator = iterator;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (iterator.hasNext() && !activity.isFinishing()) {
            activity.bootupChecked = false;
            activity.showBootupMessages();
        }
    }
}
