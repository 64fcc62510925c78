package com.jaltatia.cloudrouter.activity.adapter;

/**
 * Holds which listed sites are picked. Positions are list positions.
 */
public interface SiteSelectListener {
    boolean isSiteSelected(int position);

    void onSiteSelected(int position);

    void onSiteRemoved(int position);
}
