/*
 * Binds each client bean to a recycled row through a HostViewHolder kept in the row's tag. A row
 * shows the hostname, the IP followed by the IconLoader vendor when there is one, the up and down
 * speed text, and a button for blocked clients. setHosts swaps the list without notifying, so the
 * caller calls notifyDataSetChanged afterwards. hnatEnabled is read at bind time, so a change to
 * it shows when the list is redrawn.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.IconLoader;

import java.util.ArrayList;

/**
 * Lists the router's clients: name, address and maker, current speeds, and an unblock button on a
 * blocked client. With
 * hardware NAT on the router counts no per-client traffic, so no speeds are shown.
 */
public class HostAdapter extends BaseAdapter {

    /**
     * Public and set directly by the caller; its only effect is showing or hiding the speed text.
     */
    public boolean hnatEnabled;
    private final LayoutInflater inflater;
    private final IconLoader iconLoader;
    private ArrayList<RouterHostInfoBean> hosts;
    private BlockActionListener blockListener;

    public HostAdapter(LayoutInflater inflater, IconLoader iconLoader) {
        this.inflater = inflater;
        this.iconLoader = iconLoader;
    }

    public void setHosts(ArrayList<RouterHostInfoBean> hosts) {
        this.hosts = hosts;
    }

    public void setBlockListener(BlockActionListener blockListener) {
        this.blockListener = blockListener;
    }

    @Override
    public int getCount() {
        return hosts == null ? 0 : hosts.size();
    }

    @Override
    public Object getItem(int position) {
        return hosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HostViewHolder holder;
        // The holder is built once per inflated row and then found through the tag, so the
        // findViewById lookups run only on first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.terminal_host_item, parent, false);
            holder = new HostViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_terminal_host_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_terminal_host_detail);
            holder.speedText = (TextView) convertView.findViewById(R.id.tv_terminal_host_speed);
            holder.blockButton = (Button) convertView.findViewById(R.id.btn_terminal_host_block);
            convertView.setTag(holder);
        } else {
            holder = (HostViewHolder) convertView.getTag();
        }
        RouterHostInfoBean host = hosts.get(position);
        // The holder records the bean, so code that has a row's view can find the client it shows.
        holder.host = host;
        holder.nameText.setText(host.hostname);
        String vendor = iconLoader.vendorOf(host);
        holder.detailText.setText(vendor == null ? host.ip : host.ip + "  " + vendor);
        holder.speedText.setVisibility(hnatEnabled ? View.GONE : View.VISIBLE);
        // The speed text is built even while it is hidden. The same 2 goes to formatSpeed and
        // getSpeedUnit, so if one changes the other must change with it.
        holder.speedText.setText(AppUtil.formatSpeed(2, host.up_speed) + " / " + AppUtil.formatSpeed(2, host.down_speed) + " "
                + AppUtil.getSpeedUnit(2));
        // Only blocked == 1 shows the button; any other value hides it. The click listener is
        // replaced on each bind so that it carries the row's current position.
        holder.blockButton.setVisibility(host.blocked == 1 ? View.VISIBLE : View.GONE);
        holder.blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockListener != null) {
                    blockListener.onBlockClick(v, position);
                }
            }
        });
        return convertView;
    }
}
