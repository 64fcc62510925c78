package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;

/**
 * Reads the website rules and their slot flags from the router, then hands the list to the screen.
 * The load flag is released either way.
 */
class LoadSitesTask implements Runnable {
    final TerminalPickDomainActivity activity;

    LoadSitesTask(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ArrayList<SiteLimitRuleItemEntity> sites = FetchRulesTask.loadSiteRules();
        if (sites != null) {
            ValidInfoWrapperEntity info = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "forbid_domain", -1);
            activity.selectedFlags = info.getValidInfoList();
            activity.selectedCount = info.getMaxNum();
            activity.sites = sites;
            activity.saveSites();
        }
        activity.releaseLoad();
    }
}
