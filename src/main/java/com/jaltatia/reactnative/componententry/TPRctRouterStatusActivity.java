/*
 * Opens the RouterNetworkStatusEntry component and links it to native code in two ways. A
 * showNetTimeSlot event from the component opens a native time-limit screen for one host, and the
 * component receives TerminalDetailTimerEvent when that screen returns. Lifecycle changes are
 * forwarded as StatusToRNTimerOperation codes.
 */
package com.jaltatia.reactnative.componententry;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalPlanRuleActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

public class TPRctRouterStatusActivity extends RouterComponentActivity implements ReactEventListener {

    private static final String TAG = TPRctRouterStatusActivity.class.getSimpleName();

    @Override
    public void onEventWithMap(String eventName, ReadableMap params) {
        // Event names other than showNetTimeSlot fall through and are ignored.
        switch (eventName) {
            case "showNetTimeSlot":
                // Feature 23 chooses the screen: if supported, TerminalTimeLimitActivity opens,
                // otherwise TerminalPlanRuleActivity. Either one receives a RouterHostInfoBean
                // holding only the event's mac.
                boolean isNTSSupported = MainApplication.getRouterComm().isFeatureSupported(23);
                RouterHostInfoBean hostInfo = new RouterHostInfoBean();
                hostInfo.mac = params.getString("mac");
                Intent intent;
                if (isNTSSupported) {
                    intent = new Intent(this, TerminalTimeLimitActivity.class);
                } else {
                    intent = new Intent(this, TerminalPlanRuleActivity.class);
                }
                intent.putExtra("host", hostInfo);
                // Request code 1 is what onActivityResult matches.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is not checked, so a cancelled screen still sends TerminalDetailTimerEvent
        // with 0.
        if (requestCode == 1) {
            sendEvent("TerminalDetailTimerEvent", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Codes sent are 0 on resume, 1 on pause and 5 on destroy, each after the superclass
        // handler has run.
        sendEvent("StatusToRNTimerOperation",5);
        Log.i(TAG," onDestroy invoked !");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendEvent("StatusToRNTimerOperation",1);
        Log.i(TAG," onPause invoked !");
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendEvent("StatusToRNTimerOperation",0);
        Log.i(TAG," onResume invoked !");
    }

    @Override
    protected String getMainComponentName() {
        return "RouterNetworkStatusEntry";
    }
}
