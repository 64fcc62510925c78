/*
 * Narrows the full website-rule table to the rules one client uses and lists each rule's domain
 * with a delete icon. setData splits the client's comma-separated string and keeps matching rules
 * in the order of the rules list. A tap on the icon passes that rule's index to the listener.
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
import java.util.Arrays;
import java.util.List;

/**
 * Lists the website rules a client is bound to: of all rules, those whose "forbid_domain_<index>"
 * is in the client's forbid_domain list. Each row can take its rule off the client.
 */
public class RuleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SiteLimitRuleItemEntity> shown = new ArrayList<SiteLimitRuleItemEntity>();
    private RuleChangeListener listener;

    public RuleAdapter(Context context) {
        this.context = context;
    }

    public void setListener(RuleChangeListener listener) {
        this.listener = listener;
    }

    public void setData(String forbidDomain, ArrayList<SiteLimitRuleItemEntity> rules) {
        ArrayList<SiteLimitRuleItemEntity> list = new ArrayList<SiteLimitRuleItemEntity>();
        // A null string or a null rule list leaves the adapter with no rows.
        if (forbidDomain != null && rules != null) {
            // Example: "forbid_domain_1,forbid_domain_4" keeps the rules with index 1 and 4. The
            // match is exact, so an entry with surrounding spaces matches nothing.
            List<String> names = Arrays.asList(forbidDomain.split("\\,"));
            for (SiteLimitRuleItemEntity rule : rules) {
                if (names.contains("forbid_domain_" + rule.index)) {
                    list.add(rule);
                }
            }
        }
        // The rows are replaced without calling notifyDataSetChanged, so the caller notifies the
        // adapter for the list to update.
        shown = list;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.internet_site_limit_item, null);
        }
        final SiteLimitRuleItemEntity rule = shown.get(position);
        ((TextView) convertView.findViewById(R.id.tv_internet_site_limit_domain)).setText(rule.domain);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_internet_site_limit_delete);
        // Each bind sets a new listener that captures this row's rule, so a recycled row reports
        // the index of the rule it now shows.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRuleRemoved(rule.index);
                }
            }
        });
        return convertView;
    }
}
