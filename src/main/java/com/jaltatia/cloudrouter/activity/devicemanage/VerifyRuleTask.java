/*
 * Background job started by verifyRuleAsync after an edit returns -40205. It sends the same
 * setPlanRule request again with the MAC in lower case and posts the code to VerifyRuleResult.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

//以小写MAC重新提交规则修改
class VerifyRuleTask implements Runnable{
    final TerminalPlanRuleSettingActivity activity;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    VerifyRuleTask(TerminalPlanRuleSettingActivity activity,ProcessDialog progressDialog,SingleInstanceDialog confirmDialog){
        this.activity=activity;
        this.progressDialog=progressDialog;
        this.confirmDialog=confirmDialog;
    }

    public void run(){
        // Only the letter case differs from EditRuleTask: "0A-1B" is sent as "0a1b".
        final int resultCode=RouterSettingsApi.setPlanRule(activity.rule, activity.ruleIndex, activity.validIndex, activity.hostInfo.mac.replace("-", "").toLowerCase());
        // If the screen is closing, nothing is posted.
        if(activity==null || activity.isFinishing())return;
        activity.activity.runOnUiThread(new VerifyRuleResult(this, resultCode));
    }
}
