/*
 * Lists the routers the selection screen found, reading the activity's devices list on every call
 * rather than holding a copy. Each row shows the device's model and IP.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;

/**
 * The routers the selection screen found: model and address of each, in the screen's order.
 */
class RouterListAdapter extends BaseAdapter {
    private final Context context;
    private final RouterSelectActivity activity;

    RouterListAdapter(Context context, RouterSelectActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null devices list counts as empty, so the adapter can be attached before the activity
        // has set the list.
        return activity.devices == null ? 0 : activity.devices.size();
    }

    @Override
    public RouterDiscoverDatagram getItem(int position) {
        // There is no null check here. The ListView asks only for positions below getCount.
        return activity.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, because the devices carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no recycled view. Passing parent with attachToRoot
        // false keeps the row's layout params without adding the row to the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flat_router, parent, false);
        }
        RouterDiscoverDatagram device = getItem(position);
        ((TextView) convertView.findViewById(R.id.flat_router_name)).setText(device.model);
        ((TextView) convertView.findViewById(R.id.flat_router_detail)).setText(device.ip);
        return convertView;
    }
}
