/*
 * Opens the RouterNetworkTopoEntry component and handles its native requests: reset and reboot
 * dialogs, per-host time-limit screens, and the reboot or reset itself. reboot and reset show a
 * progress dialog and queue a RebootOrResetTask on SingleThreadPool. On success that task posts a
 * DismissAndNotifyTask to messageHandler, which closes the dialog and calls notifyRebootDone or
 * notifyResetDone to send RouterDetailEvent. Lifecycle changes are forwarded as
 * TopoToRNTimerOperation codes.
 */
package com.jaltatia.reactnative.componententry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalPlanRuleActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class TPRctRouterTopoActivity extends RouterComponentActivity {

    /**
     * Package-visible so RebootOrResetTask can post its delayed DismissAndNotifyTask here;
     * handleMessage does nothing because only posted Runnables are used.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new ActivityHandler(TPRctRouterTopoActivity.this) {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private static final String TAG = "TPRctRouterTopoActivity";
    /**
     * Both fields are overwritten on each showNetTimeSlot event and hold the last requested host
     * and the feature-23 result that chose its screen.
     */
    private RouterHostInfoBean hostInfo;
    private boolean timeLimitEnabled;

    @Override
    protected String getMainComponentName() {
        return "RouterNetworkTopoEntry";
    }

    @Override
    public void onEventWithMap(String eventName, ReadableMap params) {
        switch (eventName) {
            case "showResetDialog":
                String idx = params.getString("idx");
                // During cloud login, the reset request gets a not-allowed dialog instead; reboot
                // has no such check.
                if (MainApplication.isCloudLogin()) {
                    AppUtil.showResetNotAllowedDialog(this);
                } else {
                    AppUtil.showResetRouterDialog(this, idx, false);
                }
                break;
            case "showRebootDialog":
                AppUtil.showRebootDialog(this, params.getString("idx"), false);
                break;
            case "showNetTimeSlot":
                timeLimitEnabled = MainApplication.getRouterComm().isFeatureSupported(23);
                hostInfo = new RouterHostInfoBean();
                hostInfo.mac = params.getString("mac");
                Intent intent;
                if (timeLimitEnabled) {
                    intent = new Intent(this, TerminalTimeLimitActivity.class);
                } else {
                    intent = new Intent(this, TerminalPlanRuleActivity.class);
                }
                intent.putExtra("host", hostInfo);
                // Request code 100 is matched in onActivityResult whatever the resultCode.
                startActivityForResult(intent, 100);
                break;
        }
    }

    public void reboot(String idx) {
        runRebootOrReset(idx, true);
    }

    public void reset(String idx) {
        runRebootOrReset(idx, false);
    }

    /**
     * The dialog is shown before the task is queued, so it stays visible during the blocking API
     * call; the task keeps the dialog, and it is dismissed later only on the success path.
     */
    private void runRebootOrReset(String idx, boolean isReboot) {
        ProcessDialog dialog = ProcessDialog.createWithTextOption(TPRctRouterTopoActivity.this, true);
        // A dim amount of 0 leaves the topology view behind the dialog undimmed.
        dialog.getWindow().setDimAmount(0);
        dialog.setMessage(isReboot ? R.string.router_rebooting_progress : R.string.router_resetting_progress);
        dialog.show();
        // The network call blocks, so it runs on the pool's thread rather than here.
        SingleThreadPool.getExecutor().execute(new RebootOrResetTask(
                TPRctRouterTopoActivity.this, isReboot, idx, dialog));
    }

    public void notifyRebootDone() {
        // Codes 2 and 3 on RouterDetailEvent tell the component a reboot or a reset finished.
        sendEvent("RouterDetailEvent", 2);
    }

    public void notifyResetDone() {
        sendEvent("RouterDetailEvent", 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            sendEvent("TerminalDetailTimerEvent", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Codes sent are 0 on resume, 1 on pause and 2 on destroy.
        sendEvent("TopoToRNTimerOperation",2);
        Log.i(TAG," onDestroy invoked !");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendEvent("TopoToRNTimerOperation",1);
        Log.i(TAG," onPause invoked !");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendEvent("TopoToRNTimerOperation",0);
        Log.i(TAG," onResume invoked !");
    }
}
