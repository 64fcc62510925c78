/*
 * Fetches the module spec in the background. On success it copies only the app version into a new
 * spec, stores it and notifies the handler; on failure it returns quietly.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;

import core.config.cloud.router.ConfigKeys;

/**
 * Fetches the module spec without the loading dialog; a failure is left to the next refresh.
 */
class ModuleSpecTask implements Runnable {
    final TPRouterStatusActivity activity;

    ModuleSpecTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A nonzero code is a failed query, but unlike SpecLoadTask no MSG_ERROR is sent, so no
        // error dialog appears.
        if (RouterSettingsApi.queryFunction() != 0) {
            return;
        }
        ModuleSpecEntity spec = new ModuleSpecEntity();
        spec.app_version = MainApplication.getRouterComm()
                .getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
        MainApplication.setModuleSpec(spec);
        activity.uiHandler.sendEmptyMessage(UiHandler.MSG_SPEC_LOADED);
    }
}
