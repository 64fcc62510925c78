/*
 * Shows a list of names with one row checked, on Android's single-choice row layout. setItems
 * refills the shared backing list, tells the adapter, and checks the row at the given position;
 * each tap hands that row's position and name to the listener.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The drop-down list of a tab: one row per choice, the current one checked. A tap reports the
 * choice.
 */
public class TabSelector extends ListView implements AdapterView.OnItemClickListener {
    /**
     * The adapter is built on this very list, so it is refilled in place rather than replaced; a
     * new list would not reach the adapter.
     */
    private final ArrayList<String> items = new ArrayList<String>();
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(int position, String name);
    }

    public TabSelector(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        setOnItemClickListener(this);
    }

    public void setItems(ArrayList<String> names, int selected) {
        items.clear();
        items.addAll(names);
        ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
        setItemChecked(selected, true);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            // Position indexes items directly, since the adapter shows them in the same order;
            // with no listener set, a tap only moves the check.
            selectListener.onSelect(position, items.get(position));
        }
    }
}
