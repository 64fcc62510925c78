/*
 * Sends EventBus error-code events to the activity given at construction. registerEventBus
 * subscribes processErrorCode to ErrorCodeEvent, and unregisterEventBus removes that subscription.
 * An event is shown only if MarketAppInfoActivity.canShowError allows it for the host and its code
 * is -51225; the message then appears on the host's UI thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.cloudrouter.activity.accountmanage.CloudAccountManageActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.MarketAppInfoActivity;
import com.jaltatia.cloudrouter.event.ErrorCodeEvent;
import com.jaltatia.cloudrouter.util.LogUtil;

public class UnifyProcessForMarketActivities {
    private Activity hostActivity;

    public UnifyProcessForMarketActivities(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    /**
     * Request code 101 comes back to the calling activity's onActivityResult.
     */
    public static void startCloudAccountManage(Activity activity) {
        Intent intent = new Intent(activity, CloudAccountManageActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    private void showErrorOnUiThread(String errMessage, Activity currentActivity) {
        currentActivity.runOnUiThread(new ErrorShowRunnable(this, currentActivity, errMessage));
    }

    public void registerEventBus() {
        // The isRegistered check means repeated calls register only once.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this,"processErrorCode", ErrorCodeEvent.class);
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this, ErrorCodeEvent.class);
    }

    /**
     * May arrive off the main thread, so display goes through runOnUiThread.
     */
    public void processErrorCode(ErrorCodeEvent event) {
        if (MarketAppInfoActivity.canShowError(hostActivity)) {
            LogUtil.debug("error code is coming:" + hostActivity.hashCode());
            int errorCode = event.getCode();
            String errMessage = event.getMessage();

            if (errorCode == -51225) {
                showErrorOnUiThread(errMessage, hostActivity);
            }
        }
    }
}
