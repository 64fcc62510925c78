/*
 * Binds website rules to rows of a domain and a checkbox, and asks the SiteSelectListener on every
 * bind whether a row is picked, so the selection lives outside the adapter. Rules come in through
 * setData and are read on each getView. Rows are recycled, so each bind sets both the text and the
 * checked state again.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;

import java.util.ArrayList;

/**
 * Lists every website rule with a checkbox. Which rows are picked is held by the SiteSelectListener;
 * without one no row shows picked.
 */
public class SiteAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SiteLimitRuleItemEntity> sites;
    private SiteSelectListener listener;

    public SiteAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SiteSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list, so the caller calls notifyDataSetChanged after handing in new
     * rules.
     */
    public void setData(ArrayList<SiteLimitRuleItemEntity> sites) {
        this.sites = sites;
    }

    @Override
    public int getCount() {
        return sites == null ? 0 : sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout parameters are dropped and the
            // list supplies defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.internet_site_limit_item_pick, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_internet_site_limit_domain)).setText(sites.get(position).domain);
        CheckBox pick = (CheckBox) convertView.findViewById(R.id.cb_internet_site_limit_pick);
        // The row, not the checkbox, takes the tap (the list's item click).
        pick.setClickable(false);
        // Set on every bind, because a recycled row still carries the checked state of the row it
        // last showed.
        pick.setChecked(listener != null && listener.isSiteSelected(position));
        return convertView;
    }
}
