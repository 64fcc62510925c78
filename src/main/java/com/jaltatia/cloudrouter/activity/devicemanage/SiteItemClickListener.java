package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row picks the site, or unpicks it when it is picked.
 */
class SiteItemClickListener implements AdapterView.OnItemClickListener {
    final TerminalPickDomainActivity activity;

    SiteItemClickListener(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.siteListener.isSiteSelected(position)) {
            activity.siteListener.onSiteRemoved(position);
        } else {
            activity.siteListener.onSiteSelected(position);
        }
        activity.siteAdapter.notifyDataSetChanged();
    }
}
