/*
 * Lists the router's mesh devices and runs reboot, delete or reset on one of them through
 * RouterSettingsApi. A tap on a row's more button records that row's device in selectedBean and
 * then tells the WifiSonActionListener. performOperation later reads selectedBean, calls the
 * router on the CachedThreadPool executor and hands the error code to its callback. So
 * performOperation acts only after some more button has been tapped, and on the most recent one.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;

/**
 * Rows of the mesh devices attached to the router, each with a rename and a more button. The row
 * whose more button was tapped last is the one performOperation acts on.
 */
public class WifiSonAdapter extends BaseAdapter {
    /**
     * Operation types, in the order of the more menu.
     */
    public static final int OPERATION_REBOOT = 0;
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_RESET = 2;

    private final Context context;
    private ArrayList<WifiSonBean> wifiSons = new ArrayList<WifiSonBean>();
    private WifiSonActionListener actionListener;
    /**
     * Device of the row whose more button was tapped last; it is null until the first such tap,
     * and setWifiSons does not clear it.
     */
    private WifiSonBean selectedBean;

    public interface OperationCallback {
        /**
         * Gets the operation type back with the router's error code; it runs on the executor's
         * thread, not the UI thread.
         */
        void onOperationDone(int operType, int errorCode);
    }

    public WifiSonAdapter(Context context) {
        this.context = context;
    }

    public void setActionListener(WifiSonActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The list must not be null, because getCount reads its size directly.
     */
    public void setWifiSons(ArrayList<WifiSonBean> wifiSons) {
        this.wifiSons = wifiSons;
        notifyDataSetChanged();
    }

    /**
     * Runs the operation on the selected row's device on a worker thread and reports the router's
     * error code.
     */
    public void performOperation(final int operType, final OperationCallback callback) {
        // Copied to a final local so the worker uses this device even if another more tap changes
        // selectedBean meanwhile; with no selection nothing runs and the callback is never called.
        final WifiSonBean bean = selectedBean;
        if (bean == null) {
            return;
        }
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                int ec;
                if (operType == OPERATION_REBOOT) {
                    ec = RouterSettingsApi.rebootExtender(bean.idx, false);
                } else if (operType == OPERATION_DELETE) {
                    ec = RouterSettingsApi.removeExtender(bean.idx);
                } else {
                    ec = RouterSettingsApi.resetExtender(bean.idx, false);
                }
                // The callback must not be null, and it is called on the pool's thread, so any
                // view change has to be posted to the UI thread.
                callback.onOperationDone(operType, ec);
            }
        });
    }

    @Override
    public int getCount() {
        return wifiSons.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiSons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_son_item, parent, false);
        }
        final WifiSonBean bean = wifiSons.get(position);
        ((TextView) convertView.findViewById(R.id.wifi_son_item_name)).setText(CommonUtils.urlDecode(bean.name));
        ((TextView) convertView.findViewById(R.id.wifi_son_item_info)).setText(
                context.getString(R.string.wifi_son_item_info, bean.model, bean.ip, bean.mac));
        // Both listeners are set again on each bind, so a recycled row reports its current device
        // and position.
        convertView.findViewById(R.id.wifi_son_item_rename).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRenameClick(bean, position, v);
                }
            }
        });
        convertView.findViewById(R.id.wifi_son_item_more).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedBean = bean;
                if (actionListener != null) {
                    actionListener.onMoreClick(bean, position, v);
                }
            }
        });
        return convertView;
    }
}
