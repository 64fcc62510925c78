/*
 * Adapter for a list that holds at most one router row. The row comes from either a cloud device
 * bean or a LAN discovery datagram, and each setter replaces the single held object. The selected
 * MAC decides whether the row is drawn as selected. None of the setters calls
 * notifyDataSetChanged, so callers must do that themselves.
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
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;

/**
 * The tab host's menu list: the one router in use, either the cloud device or the stored local
 * router; the row whose MAC is the selected one is marked selected.
 */
class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Holds a CloudDeviceInfoBean, a RouterDiscoverDatagram, or null until a setter runs; setting
     * one kind discards the other.
     */
    private Object device;
    /**
     * Compared with the row's MAC without regard to case, so "AA-BB" matches "aa-bb". A null value
     * selects no row.
     */
    private String selectedMac;

    DeviceListAdapter(Context context) {
        this.context = context;
    }

    void setSelectedMac(String mac) {
        selectedMac = mac;
    }

    void setCloudDevice(CloudDeviceInfoBean cloudDevice) {
        device = cloudDevice;
    }

    void setLocalDevice(RouterDiscoverDatagram localDevice) {
        device = localDevice;
    }

    @Override
    public int getCount() {
        // The count is only ever 0 or 1, which is why getItem ignores position and returns the
        // single device.
        return device == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return device;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flat_router, parent, false);
        }
        String name;
        String mac;
        if (device instanceof CloudDeviceInfoBean) {
            name = ((CloudDeviceInfoBean) device).getRouterName();
            mac = ((CloudDeviceInfoBean) device).getMac();
        } else {
            name = ((RouterDiscoverDatagram) device).model;
            mac = ((RouterDiscoverDatagram) device).mac;
        }
        ((TextView) convertView.findViewById(R.id.flat_router_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.flat_router_detail)).setText(mac);
        // The selected state is set on every bind, not only on a match, so a recycled row cannot
        // keep an old selection. A null MAC is never selected.
        convertView.setSelected(mac != null && mac.equalsIgnoreCase(selectedMac));
        return convertView;
    }
}
