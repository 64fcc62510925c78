/*
 * Loads the device capability spec on the executor and posts the result code to the UI thread as
 * an InitLoadResult. useCloudSpec selects loadCloudSpec instead of loadModuleSpec. dialog is the
 * retry dialog whose confirm action loadInit set to this same task; later steps show it on
 * failure.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * 加载设备能力信息
 */
class InitLoadTask implements Runnable {
    final SettingWanModeActivity owner;
    final boolean useCloudSpec;
    final SingleInstanceDialog dialog;

    InitLoadTask(final SettingWanModeActivity owner, final boolean useCloudSpec, final SingleInstanceDialog dialog) {
        this.owner = owner;
        this.useCloudSpec = useCloudSpec;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // With no selected device nothing is posted, so the page keeps its default mode and no
        // detection starts.
        if (device == null) {
            ToastUtil.showToast(R.string.device_not_select);
            return;
        }

        int result = useCloudSpec ? device.loadCloudSpec() : device.loadModuleSpec();
        owner.activity.runOnUiThread(new InitLoadResult(this, result));
    }
}
