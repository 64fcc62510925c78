/*
 * Builds the rows of a ListView that lists routers with their firmware versions and, when update
 * status display is on, per-router update state. Callers provide the list and the display flag
 * through setters; getView reuses recycled row views through a tagged holder and then sets the
 * divider lines, labels, texts and button for the row's entry. Taps on a row's update button are
 * passed to the registered UpdateClickListener with the row position.
 */
package com.jaltatia.cloudrouter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.WifiSonBean;

import java.util.List;

public class RouterUpdateAdapter extends BaseAdapter implements View.OnClickListener {
    private List<WifiSonBean> wifiSonList;
    private Context context;
    private UpdateClickListener updateClickListener;
    private boolean showUpdateStatus;


    public RouterUpdateAdapter(Context context) {
        this.context = context;
    }

    public List<WifiSonBean> getWifiSonList() {
        return wifiSonList;
    }

    public void setUpdateClickListener(UpdateClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }

    public void setWifiSonList(List<WifiSonBean> wifiSonList) {
        this.wifiSonList = wifiSonList;
    }

    public void setShowUpdateStatus(boolean showUpdateStatus) {
        this.showUpdateStatus = showUpdateStatus;
    }

    @Override
    public int getCount() {
        // A list that has not been set yet counts as empty, so the ListView shows no rows instead
        // of failing.
        return wifiSonList == null ? 0 : wifiSonList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiSonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The first use of a recycled row view finds all child views once and stores them in
            // the tag; later binds read them back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_update_router, null);
            viewHolder = new ViewHolder();

            viewHolder.topLine = convertView.findViewById(R.id.view_item_router_top_line);
            viewHolder.middleLine = convertView.findViewById(R.id.view_item_router_middle_line);
            viewHolder.bottomLine = convertView.findViewById(R.id.view_item_router_bottom_line);
            viewHolder.bottomMargin = convertView.findViewById(R.id.view_item_router_bottom_margin);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_router_name);
            viewHolder.mainRouterText = (TextView) convertView.findViewById(R.id.tv_item_router_main_router);
            viewHolder.currentVersionText = (TextView) convertView.findViewById(R.id.tv_item_router_current_version);
            viewHolder.versionUpdateButton = (Button) convertView.findViewById(R.id.btn_item_router_version_update);
            viewHolder.updateStatusText = (TextView) convertView.findViewById(R.id.tv_item_router_update_status);
            viewHolder.updateContent = convertView.findViewById(R.id.layout_item_router_update_content);
            viewHolder.newVersionText = (TextView) convertView.findViewById(R.id.tv_item_router_new_version);
            viewHolder.newVersionLogText = (TextView) convertView.findViewById(R.id.tv_item_router_new_version_log);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 初始化View
        final WifiSonBean wifiSonBean = wifiSonList.get(position);

        // 横线
        viewHolder.topLine.setVisibility((showUpdateStatus || position == 0) ? View.VISIBLE : View.GONE);
        // With status display off, the top line appears only on the first row, the bottom line
        // only on the last and the middle line on every row but the last; e.g. with 3 rows, row 0
        // has top and middle, row 1 middle, row 2 middle and bottom. With status display on, every
        // row shows all three plus the bottom margin.
        viewHolder.middleLine.setVisibility((showUpdateStatus || position != getCount() - 1) ? View.VISIBLE : View.GONE);
        viewHolder.bottomLine.setVisibility((showUpdateStatus || position == getCount() - 1) ? View.VISIBLE : View.GONE);
        viewHolder.bottomMargin.setVisibility(showUpdateStatus ? View.VISIBLE : View.GONE);

        viewHolder.nameText.setText(wifiSonBean.name);
        // The first entry in the list is the one labelled as the main router.
        viewHolder.mainRouterText.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        // Only the text before the first space of the version string is shown, e.g. "1.2.3 build"
        // gives "V1.2.3".
        viewHolder.currentVersionText.setText(context.getString(R.string.device_update_firmware_current_version_id) + "V" +
                wifiSonBean.cur_fw_version.split(" ")[0]);

        // Status 1 shows the update button; statuses 0, 2 and 3 show the status text instead.
        viewHolder.versionUpdateButton.setVisibility((showUpdateStatus && wifiSonBean.updateStatus == 1) ?
                View.VISIBLE : View.GONE);

        viewHolder.updateStatusText.setVisibility((showUpdateStatus && (wifiSonBean.updateStatus == 2
                || wifiSonBean.updateStatus == 0 || wifiSonBean.updateStatus == 3))? View.VISIBLE : View.GONE);

        // Statuses other than 0, 2 and 3 leave the text empty; the text view is hidden for them
        // anyway.
        String updateStatus = "";
        if (wifiSonBean.updateStatus == 2) {
            updateStatus = context.getString(R.string.update_updating);
        }else if (wifiSonBean.updateStatus == 0) {
            updateStatus = context.getString(R.string.update_already_latest);
        }else if (wifiSonBean.updateStatus == 3) {
            updateStatus = context.getString(R.string.check_fw_failed);
        }
        viewHolder.updateStatusText.setText(updateStatus);
        // The update details (new version and log) are shown for every status except 0 and 3 while
        // status display is on.
        viewHolder.updateContent.setVisibility((showUpdateStatus && wifiSonBean.updateStatus != 0 && wifiSonBean.updateStatus != 3)?
                View.VISIBLE : View.GONE);

        viewHolder.newVersionText.setText(context.getString(R.string.device_update_firmware_new_version_id) + "V" +
                wifiSonBean.newest_fw_version.split(" ")[0]);
        viewHolder.newVersionLogText.setText(wifiSonBean.updateLog);

        // 事件监听
        viewHolder.versionUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateClickListener != null) {
                    updateClickListener.onUpdateClick(position);
                }
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    static class ViewHolder {
        View topLine;
        View middleLine;
        View bottomLine;
        View bottomMargin;
        View updateContent;

        TextView nameText;
        TextView mainRouterText;
        TextView currentVersionText;
        Button versionUpdateButton;
        TextView updateStatusText;

        TextView newVersionText;
        TextView newVersionLogText;
    }

    public interface UpdateClickListener {
        void onUpdateClick(int position);
    }
}
