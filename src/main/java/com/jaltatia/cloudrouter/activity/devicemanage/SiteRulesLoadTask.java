package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Reads the website rules and their slot flags, which the save checks for duplicates and a free
 * slot. A failed read shows the dialog whose confirm runs this task again.
 */
class SiteRulesLoadTask implements Runnable {
    final SiteRuleSettingActivity activity;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    SiteRulesLoadTask(SiteRuleSettingActivity activity, ProcessDialog progressDialog, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.confirmDialog = confirmDialog;
    }

    public void run() {
        activity.showDialog(progressDialog);
        activity.rules = FetchRulesTask.loadSiteRules();
        if (activity.rules != null) {
            activity.usedIds = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "forbid_domain", -1).getValidInfoList();
        }
        activity.dismissDialog(progressDialog);
        if (activity.rules == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    confirmDialog.show();
                }
            });
        }
    }
}
