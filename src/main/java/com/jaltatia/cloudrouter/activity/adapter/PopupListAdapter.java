/*
 * Adapter over a list of strings for a popup menu: setItems swaps in the caller's list and
 * redraws, and each row's text view shows the string at its position.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

import java.util.ArrayList;

/**
 * One text row per item of a popup menu.
 */
public class PopupListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so the popup shows no rows, instead of failing, before setItems is called.
     */
    private ArrayList<String> items = new ArrayList<String>();

    public PopupListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent with attach false, so the row keeps its XML layout
            // parameters while the list view adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.popup_list_item_text)).setText(items.get(position));
        return convertView;
    }
}
