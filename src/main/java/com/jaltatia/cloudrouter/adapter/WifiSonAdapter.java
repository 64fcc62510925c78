/*
 * Lists WifiSonBean routers in a RecyclerView, each row with a button whose action, reboot or
 * reset, is fixed by rebootMode at construction. Every button click goes to this adapter's
 * onClick, which reads the row position stored in the button's tag and passes it to the
 * OnRebootClickListener. A partial rebind with a Boolean payload changes only the button between
 * its idle and in-progress state, leaving the rest of the row alone. Until setSons supplies a
 * list, the count is zero and no rows bind.
 */
package com.jaltatia.cloudrouter.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.WifiSonBean;

import java.util.List;

public class WifiSonAdapter extends RecyclerView.Adapter<WifiSonAdapter.RebootViewHolder> implements View.OnClickListener {

    private Context context;
    private List<WifiSonBean> sons;
    private int rebootMode; // 0 reboot,1 reset
    private OnRebootClickListener rebootListener;

    public WifiSonAdapter(Context context, int rebootMode) {
        this.context = context;
        this.rebootMode = rebootMode;
    }

    @Override
    public int getItemCount() {
        return sons == null ? 0 : sons.size();
    }

    public void setRebootListener(OnRebootClickListener rebootListener) {
        this.rebootListener = rebootListener;
    }

    public interface OnRebootClickListener {
        void onRebootClick(int position);
    }

    @Override
    public void onBindViewHolder(RebootViewHolder holder, int position) {
        WifiSonBean bean = sons.get(position);
        // Example with three rows: row 0 shows topLine and the main router label, rows 0 and 1
        // show itemLine, and only row 2 shows bottomLine; a single row shows both top and bottom
        // lines and no item line.
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.itemLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        holder.mainRouterText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.nameText.setText(bean.name);
        holder.ipText.setText(String.format(context.getString(R.string.ip_with_address), bean.ip));
        holder.macText.setText(String.format(context.getString(R.string.mac_with_address), bean.mac));
        holder.rebootButton.setText(rebootMode == 0 ? R.string.wifi_son_reboot_lable : R.string.wifi_son_reset_lable);
        // A full bind re-enables the button, clearing any in-progress state left in a recycled
        // holder.
        holder.rebootButton.setEnabled(true);
        // The tag carries the row position that onClick passes to the listener.
        holder.rebootButton.setTag(position);
        holder.rebootButton.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(RebootViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full rebind of the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The first payload must be a Boolean or the cast fails; true shows the rebooting or
            // resetting text and disables the button.
            boolean isRebooting = (boolean) payloads.get(0);
            Log.e("adapter", "rebooting:" + isRebooting);
            if (rebootMode == 0) {
                holder.rebootButton.setText(isRebooting ? R.string.router_rebooting : R.string.wifi_son_reboot_lable);
            } else {
                holder.rebootButton.setText(isRebooting ? R.string.router_resetting : R.string.wifi_son_reset_lable);
            }
            holder.rebootButton.setEnabled(!isRebooting);
            holder.rebootButton.setTag(position);
            holder.rebootButton.setOnClickListener(this);
        }
    }

    public void setSons(List<WifiSonBean> sons) {
        this.sons = sons;
    }

    @Override
    public RebootViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RebootViewHolder(View.inflate(parent.getContext(),R.layout.item_reboot_list,null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the button with id tv_reboot reaches the listener, and its tag supplies the
            // position.
            case R.id.tv_reboot:
                if (rebootListener != null) {
                    rebootListener.onRebootClick((int) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    static class RebootViewHolder extends RecyclerView.ViewHolder {
        private View topLine;
        private View itemLine;
        private View bottomLine;
        private TextView nameText;
        private TextView mainRouterText;
        private TextView ipText;
        private TextView macText;
        private TextView rebootButton;

        RebootViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.view_top_line);
            itemLine = itemView.findViewById(R.id.view_item_line);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
            nameText = itemView.findViewById(R.id.tv_item_router_name);
            mainRouterText = itemView.findViewById(R.id.tv_item_router_main_router);
            ipText = itemView.findViewById(R.id.tv_item_router_ip);
            macText = itemView.findViewById(R.id.tv_item_router_mac);
            rebootButton = itemView.findViewById(R.id.tv_reboot);
        }
    }
}
