/*
 * Binds two device lists into the data section of a HeaderFooterAdapter, with bound devices first
 * and discovered ones after, mapping each data position into one of the two lists. Each row shows
 * the alias, mac and online state and passes clicks to an OnDeviceClickListener; only bound rows
 * show the more icon. The first discovered row can carry a count title when a cloud access token
 * is stored, and the divider under the last bound row is hidden when discovered rows follow it.
 */
package com.jaltatia.cloudrouter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.util.ArrayList;

public class RouterDiscoverAdapter extends HeaderFooterAdapter<RouterDiscoverAdapter.DeviceViewHolder> {

    public interface OnDeviceClickListener {
        void onDeviceClick(RouterDevice device);
        void onMoreClick(RouterDevice device);
    }
    /**
     * Shown first, at data positions 0 through size minus 1.
     */
    private ArrayList<RouterDevice> boundDevices;
    /**
     * Shown after boundDevices, with positions offset by boundDevices.size().
     */
    private ArrayList<RouterDevice> devices;

    private OnDeviceClickListener listener;

    /**
     * Null lists become empty lists, so the count and the position mapping never meet null.
     */
    public RouterDiscoverAdapter(ArrayList<RouterDevice> devices,
                                 ArrayList<RouterDevice> routerDevices) {
        this.devices = devices != null ? devices : new ArrayList<>();
        this.boundDevices = routerDevices != null ? routerDevices : new ArrayList<>();
    }

    @Override
    public DeviceViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.router_discover_item, parent, false));
    }

    @Override
    public void bindDataViewHolder(DeviceViewHolder holder, int position) {
        RouterDevice device;
        boolean isBountDevice = false;
        // For example, two bound and three discovered devices give positions 0 and 1 from
        // boundDevices and positions 2 to 4 from devices indexes 0 to 2.
        if (position < boundDevices.size()) {
            device = boundDevices.get(position);
            isBountDevice = true;
        } else {
            device = devices.get(position - boundDevices.size());
        }
        holder.modelView.setText(device.getAlias());
        holder.ipView.setText(device.mac);

        // online equal to 0 shows the offline icon and text, and any other value hides both.
        if (device.online == 0) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.offlineText.setVisibility(View.VISIBLE);
        } else {
            holder.offlineIcon.setVisibility(View.GONE);
            holder.offlineText.setVisibility(View.GONE);
        }
        RouterDevice deviceRef = device;
        // listener is read when the click happens, so a listener set after binding is still used.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeviceClick(deviceRef);
                }
            }
        });
        if (isBountDevice) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(deviceRef);
                    }
                }
            });
            holder.titleView.setVisibility(View.GONE);
            // The last bound row hides its divider when discovered rows follow; in the example
            // above that is position 1.
            if (position == boundDevices.size() - 1 && devices.size() > 0) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.moreIcon.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
            // Only the first discovered row, position 2 in the example, can show the title, and
            // only while a cloud access token is present; the text is formatted with the number of
            // discovered devices.
            if (position == boundDevices.size() && PreferenceHelper.getCloudAccessToken() != null) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(CommonUtils.getFormattedString(R.string.router_select_find_unbind_device, devices.size()));
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public void setBoundDevices(ArrayList<RouterDevice> devices) {
        // Replaces the list reference, turning null into an empty list.
        this.boundDevices = devices != null ? devices : new ArrayList<>();
    }

    public void setDevices(ArrayList<RouterDevice> devices) {
        this.devices = devices != null ? devices : new ArrayList<>();
    }

    @Override
    public int getDataItemType(int position) {
        // Every data row uses the same view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        // Bound and discovered counts add up to the data positions handled by bindDataViewHolder.
        return devices.size() + boundDevices.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView modelView;
        TextView ipView;
        ImageView offlineIcon;
        TextView offlineText;
        TextView titleView;
        ImageView moreIcon;
        View dividerView;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.router_item_title_tv);
            ImageView logo = itemView.findViewById(R.id.router_item_image);
            modelView = itemView.findViewById(R.id.router_item_model);
            ipView = itemView.findViewById(R.id.router_item_ip);
            offlineIcon = itemView.findViewById(R.id.router_item_offline_iv);
            offlineText = itemView.findViewById(R.id.router_item_offline_tv);
            moreIcon = itemView.findViewById(R.id.router_item_more_iv);
            dividerView = itemView.findViewById(R.id.router_item_divider);
        }
    }
}
