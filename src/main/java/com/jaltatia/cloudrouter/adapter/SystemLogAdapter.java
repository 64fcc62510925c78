/*
 * Shows system log entries grouped by day, one row per group with its date and a nested list of
 * that group's messages. The constructor reverses the given list, and addGroup and addMessage then
 * keep groups ordered so that earlier groups compare greater, merging a group into one that
 * compares equal. Each bind builds a fresh LogMsgAdapter for the group's nested list.
 */
package com.jaltatia.cloudrouter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.LogItemGroup;
import com.jaltatia.cloudrouter.entity.LogItemMsg;

import java.util.ArrayList;
import java.util.Collections;

public class SystemLogAdapter extends HeaderFooterAdapter<SystemLogAdapter.LogGroupViewHolder> {

    ArrayList<LogItemGroup> groups;

    public SystemLogAdapter(ArrayList<LogItemGroup> groups) {
        this.groups = groups == null ? new ArrayList<LogItemGroup>() : groups;
        // Reverses the list object passed in, so the caller's list order changes too.
        Collections.reverse(this.groups);
    }

    @Override
    public void bindDataViewHolder(@NonNull LogGroupViewHolder vh, int position) {
        LogItemGroup group = groups.get(position);
        vh.dateText.setText(group.getYYMMDD());

        // A new nested adapter on every bind keeps a recycled row from showing another group's
        // messages.
        LogMsgAdapter adapter = new LogMsgAdapter(group.getLogItems());
        vh.msgRecycler.setAdapter(adapter);
    }

    public synchronized void addGroup(LogItemGroup group) {
        if (groups.size() == 0) {
            groups.add(group);
            return;
        }
        int i = 0;
        // Stops at the first group that does not compare greater than the new one.
        while (i < groups.size() && groups.get(i).compareTo(group) > 0) {
            i++;
        }
        int index = i;
        // When the new group compares less than all groups, i equals the size; the clamp keeps the
        // equality check within bounds. Example: 2 groups, i = 2, index 1 is compared, and if
        // unequal the group is appended at 2.
        index = Math.min(index, groups.size() - 1);
        if (groups.get(index).compareTo(group) == 0) {
            groups.get(index).merge(group);
        } else {
            // Inserts at i, not at the clamped index, so a group smaller than all others goes to
            // the end.
            groups.add(i, group);
        }
    }

    public void addMessage(LogItemMsg msg) {
        if (groups.size() == 0) {
            LogItemGroup group = new LogItemGroup(msg.date);
            group.addItem(msg);
            groups.add(group);
            return;
        }
        int i = 0;
        // Linear search for a group on the message's day; the message goes only into the first
        // match.
        while (i < groups.size()) {
            LogItemGroup group = groups.get(i);
            if (group.isSameDay(msg.date)) {
                group.addItem(msg);
                break;
            }
            i++;
        }
        // No group for that day was found, so a new one is placed through addGroup to keep the
        // ordering.
        if (i == groups.size()) {
            LogItemGroup group = new LogItemGroup(msg.date);
            group.addItem(msg);
            addGroup(group);
        }
    }

    @NonNull
    @Override
    public LogGroupViewHolder createDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.router_system_log_item, parent, false);
        return new LogGroupViewHolder(itemView);
    }

    @Override
    public int getDataItemType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    public ArrayList<LogItemGroup> getGroups() {
        return groups;
    }

    class LogGroupViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView msgRecycler;

        public LogGroupViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.router_system_log_date);
            msgRecycler = itemView.findViewById(R.id.router_system_log_msg_recycler_view);
            msgRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Nested scrolling is off so drags in the inner message list scroll the outer list.
            msgRecycler.setNestedScrollingEnabled(false);
        }
    }

}
