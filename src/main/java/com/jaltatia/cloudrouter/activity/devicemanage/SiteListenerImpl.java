/*
 * Keeps the client's picked sites as a comma-separated string in host.forbid_domain; the list
 * edits it in place, and nothing is sent to the router here.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.SiteSelectListener;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * A picked site is a "forbid_domain_<slot>" entry in the client's forbid_domain list; a client
 * holds at most 8.
 */
class SiteListenerImpl implements SiteSelectListener {
    final TerminalPickDomainActivity activity;

    SiteListenerImpl(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    /**
     * The row is mapped to its table slot, so a name follows the slot, not the row.
     */
    private String nameAt(int position) {
        return "forbid_domain_" + activity.mapVisibleToIndex(position);
    }

    public boolean isSiteSelected(int position) {
        String list = activity.host.forbid_domain;
        // Commas are wrapped around both sides so "forbid_domain_1" does not match inside
        // "forbid_domain_10".
        return list != null && ("," + list + ",").contains("," + nameAt(position) + ",");
    }

    public void onSiteSelected(int position) {
        String list = activity.host.forbid_domain;
        if (list == null || list.equals("")) {
            activity.host.forbid_domain = nameAt(position);
        } else if (list.split("\\,").length >= 8) {
            ToastUtil.showToast(R.string.host_settings_internet_site_limit_max);
        } else {
            activity.host.forbid_domain = list + "," + nameAt(position);
        }
    }

    public void onSiteRemoved(int position) {
        String kept = "";
        // Every entry equal to the row's name is dropped; the others keep their order.
        for (String name : activity.host.forbid_domain.split("\\,")) {
            if (!name.equals(nameAt(position))) {
                kept += (kept.equals("") ? "" : ",") + name;
            }
        }
        activity.host.forbid_domain = kept;
    }
}
