/*
 * Lists a client's time rules, where each list item maps a rule key to a RouterPlanRuleEntity.
 * Each row shows the URL-decoded name and the time and repeat text the entity builds. setRules
 * keeps the caller's list without redrawing, so the caller notifies the adapter afterwards.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * A client's internet time rules, one row per {"<key>": rule} map: name, time and repeat days.
 * A tap goes to the listener, if one is set.
 */
public class RulesAdapter extends BaseAdapter {
    private final Context context;
    private List<Map<String, RouterPlanRuleEntity>> rules;
    private RulesListener listener;

    public RulesAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<Map<String, RouterPlanRuleEntity>> rules) {
        this.rules = rules;
    }

    public void setListener(RulesListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.internet_time_limit, parent, false);
            // The pick button is hidden only when a row is first inflated; recycled rows keep that
            // state because nothing here shows it again.
            view.findViewById(R.id.btn_internet_time_limit_pick).setVisibility(View.GONE);
        }
        // Every entry of the map writes to the same three views, so the last entry iterated sets
        // the row's text; with a single-entry map, that entry does.
        for (RouterPlanRuleEntity rule : rules.get(position).values()) {
            ((TextView) view.findViewById(R.id.tv_internet_time_limit_name)).setText(CommonUtils.urlDecode(rule.name));
            ((TextView) view.findViewById(R.id.tv_internet_time_limit_time)).setText(rule.toTime());
            ((TextView) view.findViewById(R.id.tv_internet_time_limit_repeat)).setText(rule.toRepeat());
        }
        // Replaced on each bind, so the captured position matches the item the row now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRuleClick(position);
                }
            }
        });
        return view;
    }
}
