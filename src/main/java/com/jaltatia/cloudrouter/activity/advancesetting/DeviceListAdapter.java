/*
 * Shows the mounted disks of the file-sharing screen by name and lets the user eject one. Each
 * row's eject button opens a confirm dialog. On confirm, the adapter builds a NAS unmount request,
 * records the row in activity.selectedPosition, shows a progress dialog and hands the request to
 * the activity, whose handler later removes that row.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;

/**
 * The mounted disks, named as on the file-sharing screen ("USB1", or "USB_A1B2_1" for a disk with
 * a MAC). Eject asks first, then sends the router's unmount for the row's position and MAC.
 */
class DeviceListAdapter extends ArrayAdapter<FilessGetDeviceSingleInfo> {
    final CloudFileShareSettings activity;
    final int itemLayoutId;

    DeviceListAdapter(Context context, CloudFileShareSettings activity, int resource,
            ArrayList<FilessGetDeviceSingleInfo> devices) {
        super(context, resource, devices);
        this.activity = activity;
        this.itemLayoutId = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayoutId, parent, false);
        }
        FilessGetDeviceSingleInfo device = getItem(position);
        // Positions are zero-based strings from the router, so position "0" gives index 1 and the
        // name "USB1"; a non-numeric position throws NumberFormatException here.
        int index = Integer.parseInt(device.position) + 1;
        String deviceName;
        if (device.mac == 0) {
            deviceName = "USB" + index;
        } else {
            String mac = AppUtil.getMacTail(device.mac);
            // Takes the last four characters of getMacTail's text in upper case, so that text must
            // hold at least four characters; with position "2" the name ends in "_3".
            deviceName = "USB_" + mac.substring(mac.length() - 4).toUpperCase() + "_" + index;
        }
        ((TextView) view.findViewById(R.id.tv_device_name)).setText(deviceName);
        // The storage line stays hidden on every row, recycled ones included.
        view.findViewById(R.id.tv_device_storage).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.btn_device_pop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnmount(position);
            }
        });
        return view;
    }

    private void confirmUnmount(final int position) {
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.setting_file_share_pop_tip);
        dialog.getRightButton().setText(R.string.common_confirm);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.setCancelable(true);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on either button; only the right button, confirm, goes on to
                // eject.
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    // The device is read again at confirm time, from the row position fixed at
                    // bind time.
                    FilessGetDeviceSingleInfo device = getItem(position);
                    JsonObject unmount = new JsonObject();
                    unmount.addProperty("position", Integer.parseInt(device.position));
                    // A zero MAC marks a disk without one, so the key is left out and only the
                    // position is sent.
                    if (device.mac != 0) {
                        unmount.addProperty("mac", device.mac);
                    }
                    JsonObject nas = new JsonObject();
                    nas.add("unmount_dev", unmount);
                    JsonObject request = new JsonObject();
                    request.addProperty("method", "do");
                    request.add("nas", nas);
                    // Must be set before the request goes out, because the unmount reply removes
                    // the entry of deviceList at this position.
                    activity.selectedPosition = position;
                    activity.loadingDialog = ProcessDialog.createWithWidth(activity, false);
                    activity.loadingDialog.setMessage(R.string.filess_unmounting_device);
                    activity.loadingDialog.show();
                    activity.unmountDevice(request.toString());
                }
            }
        });
        dialog.show();
    }
}
