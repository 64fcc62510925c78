/*
 * Shows the connected extenders plus one trailing add row, so getCount is the list size plus one
 * and getItem returns null for the last position. Extender rows show the URL-decoded name with
 * rename and delete buttons. Those buttons report the extender, its position and the tapped button
 * to the listener. setData keeps the caller's list, and deleteExt removes items from that same
 * list before redrawing.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the connected extenders, each with rename and delete buttons, and ends with a row tagged
 * "add" that opens the search.
 */
public class HyfiExtAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty rather than null because getCount, getExtCount and deleteExt call size on it
     * before any setData.
     */
    private List<CloudHyfiExtBean> exts = new ArrayList<CloudHyfiExtBean>();
    private HyfiExtActionListener listener;

    public HyfiExtAdapter(Context context) {
        this.context = context;
    }

    public void setActionListener(HyfiExtActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<CloudHyfiExtBean> exts) {
        this.exts = exts;
        notifyDataSetChanged();
    }

    public int getExtCount() {
        return exts.size();
    }

    /** Takes the row off the list and then runs done. */
    public void deleteExt(int position, Runnable done) {
        // A position out of range leaves the list untouched, but done still runs in every case.
        // Because exts is the list passed to setData, the caller's list loses the item too.
        if (position >= 0 && position < exts.size()) {
            exts.remove(position);
            notifyDataSetChanged();
        }
        done.run();
    }

    @Override
    public int getCount() {
        return exts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < exts.size() ? exts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hyfi_ext, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hyfi_ext_name);
        View rename = convertView.findViewById(R.id.hyfi_ext_rename_btn);
        View delete = convertView.findViewById(R.id.hyfi_ext_delete_btn);
        // The found-extender add button is hidden on every row, including the trailing add row,
        // which uses only its text.
        convertView.findViewById(R.id.hyfi_ext_add_btn).setVisibility(View.GONE);
        // The add row is the position just past the last extender. Its "add" tag lets code that
        // reads the tag tell it apart, and extender rows clear the tag because rows are recycled.
        if (position == exts.size()) {
            convertView.setTag("add");
            name.setText(R.string.hyfi_add_ext);
            rename.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            return convertView;
        }
        final CloudHyfiExtBean ext = exts.get(position);
        convertView.setTag(null);
        name.setText(CommonUtils.urlDecode(ext.name));
        rename.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        // Listeners are replaced on each bind and capture this row's extender and position, so
        // rows redrawn after deleteExt report the shifted positions.
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExtRenameClick(ext, position, v);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExtDeleteClick(ext, position, v);
                }
            }
        });
        return convertView;
    }
}
