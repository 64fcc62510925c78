/*
 * Shows the extenders found by a search in the shared extender row layout, switched into add mode:
 * rename and delete are hidden and add is shown and enabled. setData swaps the list and redraws. A
 * tap on add hands the extender, its position and the tapped button to the listener.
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

import java.util.List;

/**
 * Lists the extenders a search found, each with an add button.
 */
public class ExtenderAdapter extends BaseAdapter {

    private Context context;
    private List<CloudHyfiExtBean> exts;
    private ExtenderAddListener listener;

    public ExtenderAdapter(Context context) {
        this.context = context;
    }

    public void setExtenderAddListener(ExtenderAddListener listener) {
        this.listener = listener;
    }

    public void setData(List<CloudHyfiExtBean> exts) {
        this.exts = exts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData, or after setData(null), the list has no rows instead of failing.
        return exts == null ? 0 : exts.size();
    }

    @Override
    public Object getItem(int position) {
        return exts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the row root's layout parameters from the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hyfi_ext, null);
        }
        final CloudHyfiExtBean ext = exts.get(position);
        ((TextView) convertView.findViewById(R.id.hyfi_ext_name)).setText(CommonUtils.urlDecode(ext.name));
        // The row layout is shared with the connected-extender list, so every bind sets all three
        // buttons explicitly; otherwise a recycled row could keep the button states of its earlier
        // use.
        convertView.findViewById(R.id.hyfi_ext_rename_btn).setVisibility(View.GONE);
        convertView.findViewById(R.id.hyfi_ext_delete_btn).setVisibility(View.GONE);
        View add = convertView.findViewById(R.id.hyfi_ext_add_btn);
        add.setVisibility(View.VISIBLE);
        // Re-enabling on each bind undoes any disabling left on a recycled row's add button, for
        // example through the view handed to the listener.
        add.setEnabled(true);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addExtender(ext, position, v);
                }
            }
        });
        return convertView;
    }
}
