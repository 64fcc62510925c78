package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;

/**
 * The router's module spec: kept for the app, then the screen's data is fetched by the features
 * it names (fetchAllInfo); a failure shows the error panel.
 */
class LanSettingsFeatureCallback extends AbstractApiCallback<ModuleSpecEntity> {
    final CloudLanSettings activity;

    LanSettingsFeatureCallback(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<ModuleSpecEntity> response) {
        if (response.error.code != 0) {
            activity.showStatus(1);
            return;
        }
        MainApplication.setModuleSpec(response.result);
        activity.fetchAllInfo();
    }
}
