package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;

/**
 * Reads the client's forbid_domain list and every website rule from the router, then hands both to
 * the screen. The fetch flag is released whether or not the reads succeed.
 */
class FetchRulesTask implements Runnable {
    final TerminalSiteLimitActivity activity;

    FetchRulesTask(TerminalSiteLimitActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (RouterSettingsApi.queryHostInfo() == 0) {
            for (RouterHostInfoBean host : RouterSettingsApi.getRouterHostInfoList()) {
                if (host.lmac == activity.host.lmac) {
                    activity.host.forbid_domain = host.forbid_domain;
                }
            }
            activity.rules = loadSiteRules();
            if (activity.rules != null) {
                // updateRules enables the add button, a view, so it runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.updateRules();
                    }
                });
            }
        }
        activity.releaseFetch();
    }

    /**
     * Every valid slot of the hosts_info forbid_domain table, in slot order; null when the read
     * fails.
     */
    static ArrayList<SiteLimitRuleItemEntity> loadSiteRules() {
        if (MainApplication.getRouterComm().callSlpMethod("get {hosts_info [forbid_domain", 10) != 0) {
            return null;
        }
        ValidInfoWrapperEntity info = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "forbid_domain", -1);
        ArrayList<SiteLimitRuleItemEntity> rules = new ArrayList<SiteLimitRuleItemEntity>();
        for (int i = 0; i < info.getMaxNum(); i++) {
            if (info.getValidInfoList().get(i) > 0) {
                SiteLimitRuleItemEntity rule = new SiteLimitRuleItemEntity();
                rule.domain = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "forbid_domain", "domain", i, 0).getStringValue();
                rule.index = i;
                rules.add(rule);
            }
        }
        return rules;
    }
}
