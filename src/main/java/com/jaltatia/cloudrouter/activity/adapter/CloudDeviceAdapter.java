/*
 * Joins two caller-owned lists of row maps into one list view: positions below the bound list's
 * size map to bound items, and the rest map to unbound items offset by that size. Each row shows
 * the map's alias, info and a status label. Row taps and status taps hand the row's map to the
 * listeners given to setListeners. The lists are read on every call, so the counts and rows follow
 * their current contents.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the cloud device list: the devices bound to the account first, then the routers found
 * on the LAN that are not bound. The two lists are the caller's own, refilled in place.
 */
public class CloudDeviceAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HashMap<String, Object>> boundItems;
    private final ArrayList<HashMap<String, Object>> unboundItems;
    private OnDeviceItemListener itemListener;
    private OnDeviceStatusListener statusListener;

    public CloudDeviceAdapter(Activity activity, ArrayList<HashMap<String, Object>> boundItems,
            ArrayList<HashMap<String, Object>> unboundItems) {
        this.activity = activity;
        this.boundItems = boundItems;
        this.unboundItems = unboundItems;
    }

    /**
     * Null listeners make taps do nothing.
     */
    public void setListeners(OnDeviceItemListener itemListener, OnDeviceStatusListener statusListener) {
        this.itemListener = itemListener;
        this.statusListener = statusListener;
    }

    @Override
    public int getCount() {
        return boundItems.size() + unboundItems.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        // Example: with 2 bound and 3 unbound maps there are 5 rows; position 1 is boundItems[1]
        // and position 3 is unboundItems[1].
        return position < boundItems.size() ? boundItems.get(position)
                : unboundItems.get(position - boundItems.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_device, parent, false);
        }
        // String.valueOf turns a missing alias or info into the text "null" instead of failing.
        final HashMap<String, Object> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_cloud_device_alias)).setText(String.valueOf(item.get("alias")));
        ((TextView) convertView.findViewById(R.id.tv_cloud_device_info)).setText(String.valueOf(item.get("info")));
        TextView status = (TextView) convertView.findViewById(R.id.tv_cloud_device_status);
        // The status entry has to be an Integer or absent, because it is cast before being mapped
        // to a label.
        status.setText(statusText((Integer) item.get("status")));
        // Both click listeners are replaced on every bind, so a recycled row reports the item it
        // now shows. The null checks happen at tap time, so a later setListeners call still takes
        // effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(item);
                }
            }
        });
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    statusListener.onStatusClick(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Status 0 offline, 1 online, 3 found on the LAN and not bound.
     */
    private int statusText(Integer status) {
        // null is tested first because comparing with 0 unboxes the Integer. Worked: null or 0
        // gives offline, 3 gives local, and any other value, such as 1 or 2, gives online.
        if (status == null || status == 0) {
            return R.string.cloud_device_status_offline;
        }
        return status == 3 ? R.string.cloud_device_status_local : R.string.cloud_device_status_online;
    }
}
