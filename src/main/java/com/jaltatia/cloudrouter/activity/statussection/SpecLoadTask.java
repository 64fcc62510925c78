package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import core.config.cloud.router.ConfigKeys;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;

/**
 * Fetches the router's module spec, keeps it with the app version it names, and tells the
 * handler; a failure goes to the handler as an error code.
 */
class SpecLoadTask implements Runnable {
    final TPRouterStatusActivity activity;

    SpecLoadTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int ec = RouterSettingsApi.queryFunction();
        if (ec != 0) {
            activity.uiHandler.obtainMessage(UiHandler.MSG_ERROR, ec, 0).sendToTarget();
            return;
        }
        ModuleSpecEntity spec = new ModuleSpecEntity();
        spec.app_version = MainApplication.getRouterComm()
                .getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
        MainApplication.setModuleSpec(spec);
        activity.uiHandler.sendEmptyMessage(UiHandler.MSG_SPEC_LOADED);
    }
}
