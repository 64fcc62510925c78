/*
 * Handles the Save button on the rule screen. It copies the week mask and name into the rule, then
 * rejects an unchanged, invalid or duplicate rule with a message. Otherwise it starts AddRuleTask
 * or EditRuleTask on SingleThreadPool's executor. A ruleIndex of -1 selects add mode; any other
 * value means an existing rule is edited.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.Gravity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

//保存规则：校验后添加或修改
class SaveClickListener implements View.OnClickListener {
    final TerminalPlanRuleSettingActivity activity;

    SaveClickListener(TerminalPlanRuleSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        // These values are written into the rule before any check, so the comparisons below and
        // the request see the current picker and text values.
        activity.rule.setWeekDays(activity.weekDayPicker.getSelectMask());

        activity.rule.setName(activity.nameEdit.getText().toString());
        // Only time and repeat are compared, so in edit mode a change of name alone counts as no
        // change and nothing is sent.
        if (activity.ruleIndex != -1 && activity.originalRule != null && CommonUtils.equals(activity.originalRule.toTime(), activity.rule.toTime()) && CommonUtils.equals(activity.originalRule.toRepeat(), activity.rule.toRepeat())) {
            ViewUtils.showTipDialog(activity, R.string.host_settings_internet_time_limit_no_changed);
            return;
        }

        if (!activity.rule.isTimeRight()) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_time);
            return;
        }

        if (!activity.rule.isRepeatRight()) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_repeat);
            return;
        }
        // The duplicate check runs for new rules only, because an edited rule is the same object
        // as its own entry in the host's list and would match itself.
        if (activity.ruleIndex == -1) {
            if(activity.isDuplicateRule(activity.rule)){
               final WarningDialog waringDialog=new WarningDialog(activity.context);
                waringDialog.setTitleText(R.string.host_settings_internet_time_same_error);
                waringDialog.setContentGravity(Gravity.CENTER);
                waringDialog.setButtonMode(1);
                waringDialog.getMiddleButton().setText(R.string.common_cancel);
                waringDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waringDialog.dismiss();
                    }
                });
                waringDialog.show();
                return;
            }
            // The task or its result handler closes this loading dialog later.
            final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity.activity, CommonUtils.getStringSafe(R.string.host_settings_ruler_repeat_add_doing));
            final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity.activity);
            Runnable addRuleTask = new AddRuleTask(this,progressDialog,confirmDialog);
            // Confirming the retry dialog reruns the same task object with the same dialogs.
            confirmDialog.setConfirmAction(addRuleTask);
            SingleThreadPool.getExecutor().execute(addRuleTask);
        } else {
            final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity.activity, CommonUtils.getStringSafe(R.string.host_settings_ruler_repeat_set_doing));
            final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity.activity);
            Runnable editRuleTask = new EditRuleTask(this,progressDialog,confirmDialog);
            confirmDialog.setConfirmAction(editRuleTask);
            SingleThreadPool.getExecutor().execute(editRuleTask);
        }
    }
}
