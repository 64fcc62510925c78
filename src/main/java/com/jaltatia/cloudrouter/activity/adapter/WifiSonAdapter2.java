/*
 * Lists the devices a search found, each with its decoded name, model and MAC, and sends connect
 * taps to the WifiSonSearchListener together with the row view. The listener can disable that row
 * to block repeat taps, and a disabled row ignores its button.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;

/**
 * Rows of the devices a search found, each with a connect button.
 */
public class WifiSonAdapter2 extends BaseAdapter {
    private final Context context;
    private ArrayList<WifiSonBean> devices = new ArrayList<WifiSonBean>();
    private WifiSonSearchListener connectListener;

    public WifiSonAdapter2(Context context) {
        this.context = context;
    }

    public void setOnConnectListener(WifiSonSearchListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * The list must not be null, since getCount reads its size directly; the view is refreshed at
     * once.
     */
    public void setDevices(ArrayList<WifiSonBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_son_search_item, parent, false);
        }
        final WifiSonBean bean = devices.get(position);
        final View row = convertView;
        // Re-enabled on every bind, because a recycled row may have been disabled while it showed
        // another device.
        row.setEnabled(true);
        ((TextView) row.findViewById(R.id.wifi_son_search_item_name)).setText(CommonUtils.urlDecode(bean.name));
        ((TextView) row.findViewById(R.id.wifi_son_search_item_info)).setText(bean.model + "  " + bean.mac);
        row.findViewById(R.id.wifi_son_search_item_connect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row is checked at tap time, so a row disabled after binding, for example by
                // the listener during a connect, drops further taps.
                if (connectListener != null && row.isEnabled()) {
                    connectListener.onConnectClick(bean, position, row);
                }
            }
        });
        return row;
    }
}
