/*
 * Runs on the UI thread for PassThroughRequestRunnable. It dismisses the progress dialog if one
 * was shown. For -20002 or -20571 it also fills the warning dialog with CommonUtils' message for
 * that code, centres the text and shows it. Other codes only dismiss.
 */
package com.jaltatia.cloudrouter.api;

import android.view.Gravity;

import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * 显示其他云端异常
 */
class ShowErrorCodeRunnable implements Runnable {
    final PassThroughRequestRunnable parent;
    final CloudDefaultRsp defaultRsp;

    ShowErrorCodeRunnable(PassThroughRequestRunnable parent, CloudDefaultRsp defaultRsp) {
        this.parent = parent;
        this.defaultRsp = defaultRsp;
    }

    @Override
    public void run() {
        if (parent.parent.showProgression) {
            parent.processDialog.dismiss();
        }
        if (defaultRsp.error_code == -20002
                || defaultRsp.error_code == -20571) {
            parent.warningDialog.setContentText(CommonUtils.getErrorMessage(defaultRsp.error_code));
            parent.warningDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
            if (defaultRsp.error_code == -20002) {
                parent.warningDialog.setButtonMode(2);
            } else {
                parent.warningDialog.setButtonMode(1);
            }
            parent.warningDialog.show();
        }
    }
}
