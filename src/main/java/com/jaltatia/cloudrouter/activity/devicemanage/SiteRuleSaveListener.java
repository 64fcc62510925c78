/*
 * Runs on the UI thread for the checks, then hands the two router calls to a pooled thread and
 * reports the result back on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * Checks the typed domain (not empty, no space, only letters, digits, '.' and '-', not listed
 * yet), then adds it to a free slot of the router's forbid_domain table and closes the screen.
 */
class SiteRuleSaveListener implements View.OnClickListener {
    final SiteRuleSettingActivity activity;

    SiteRuleSaveListener(SiteRuleSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        final SiteLimitRuleItemEntity rule = new SiteLimitRuleItemEntity();
        rule.domain = activity.ruleInput.getText().toString();
        // The checks run in order and stop at the first failure: an empty domain gets its own
        // message, a space or a bad character shares the invalid message, and a domain already
        // among the loaded rules gets the exists message.
        if (!activity.isNotEmpty(rule.domain)) {
            ToastUtil.showErrorToast(R.string.internet_site_limit_empty);
            return;
        }
        if (!activity.hasNoSpace(rule.domain) || !activity.isValidDomain(rule.domain)) {
            ToastUtil.showErrorToast(R.string.internet_site_limit_invalid);
            return;
        }
        if (activity.containsDomain(rule)) {
            ToastUtil.showErrorToast(R.string.internet_site_limit_exists);
            return;
        }
        // The free slot comes from usedIds, the slot flags read by SiteRulesLoadTask.
        rule.index = activity.findFreeIndex(activity.usedIds);
        activity.currentRule = rule;
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity.activity, null);
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                activity.showDialog(dialog);
                // The domain is written into the slot first; the add command that follows points
                // at that slot.
                MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "forbid_domain", "domain", rule.index, 0, rule.domain);
                // For slot 3 the command is "add {hosts_info [forbid_domain@:3 (domain".
                final int ec = MainApplication.getRouterComm().callSlpMethod("add {hosts_info [forbid_domain@:" + rule.index + " (domain", 10);
                activity.dismissDialog(dialog);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ec == 0) {
                            // Only a success closes the screen; on an error the typed domain stays
                            // in place for another try.
                            activity.finish();
                        } else {
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    }
                });
            }
        });
    }
}
