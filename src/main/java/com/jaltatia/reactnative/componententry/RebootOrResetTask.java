/*
 * Performs the blocking reboot or reset of one extender, target, on the pool thread that
 * TPRctRouterTopoActivity submits it to. On success it schedules a DismissAndNotifyTask on the
 * activity's messageHandler after the router-reported wait. On a nonzero result it shows an error
 * toast instead.
 */
package com.jaltatia.reactnative.componententry;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

class RebootOrResetTask implements Runnable {

    final TPRctRouterTopoActivity activity;
    final boolean isReboot;
    final String target;
    final ProcessDialog dialog;

    RebootOrResetTask(TPRctRouterTopoActivity activity, boolean isReboot, String target, ProcessDialog dialog) {
        this.activity = activity;
        this.isReboot = isReboot;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Feature flag 36 is read fresh on each run and passed as the includeSlave argument to
        // whichever API call is made.
        boolean includeSlave = MainApplication.getRouterComm().isFeatureSupported(36);
        int result = isReboot ? RouterSettingsApi.rebootExtender(target, includeSlave)
                : RouterSettingsApi.resetExtender(target, includeSlave);
        // Zero is the success code; any other value is turned into a message by
        // CommonUtils.getErrorMessage.
        if (result == 0) {
            // Wait the router-reported time (seconds) before dismissing and notifying
            int wait_for_wireless = MainApplication.getRouterComm().getSlpIntValue("hyfi", "null", "wait_time").getIntValue();
            // Seconds become milliseconds, so a reported 60 delays the dismiss-and-notify step by
            // 60000 ms.
            activity.messageHandler.postDelayed(new DismissAndNotifyTask(RebootOrResetTask.this), wait_for_wireless * 1000);
        } else {
            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
        }
    }
}
