/*
 * Shows the router's website rules as rows of a domain and a delete icon, and reports each delete
 * tap to the SiteLimitCallback by list position. Rules come from setData and are read on each
 * bind. The adapter itself never removes a rule, so the callback's owner updates the list and
 * refreshes it.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;

import java.util.ArrayList;

/**
 * Lists the router's website rules; each row can delete its rule through the callback.
 */
public class SiteLimitAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SiteLimitRuleItemEntity> rules;
    private SiteLimitCallback callback;

    public SiteLimitAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(SiteLimitCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the list without notifying the view, so call notifyDataSetChanged afterwards; a null
     * list counts as empty.
     */
    public void setData(ArrayList<SiteLimitRuleItemEntity> rules) {
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.internet_site_limit_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_internet_site_limit_domain)).setText(rules.get(position).domain);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_internet_site_limit_delete);
        // A new listener is set on each bind, because a recycled row would otherwise delete the
        // rule at its earlier position; with no callback set the tap does nothing.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteRule(position);
                }
            }
        });
        return convertView;
    }
}
