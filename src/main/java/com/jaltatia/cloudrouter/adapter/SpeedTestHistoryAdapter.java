/*
 * Shows speed test history entries with time, upload and download speed, network delay and a
 * description through the header/footer wrapper. Speeds are formatted through AppUtil using the
 * unit code given to the constructor. Taps on the description area are reported to the item click
 * listener; long presses on a row are reported together with the screen coordinates where the
 * touch started, which a touch listener records on each press. A payload flag of 55 refreshes just
 * the description text of a row.
 */
package com.jaltatia.cloudrouter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.SpeedTestHistoryBean;
import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.List;

public class SpeedTestHistoryAdapter extends HeaderFooterAdapter<SpeedTestHistoryAdapter.HistoryViewHolder> {
    private Context context;
    /**
     * Unit code passed to AppUtil both to format each speed and to pick the unit label shown
     * beside it.
     */
    private int speedUnit;
    private List<SpeedTestHistoryBean> history;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemClickListener itemClickListener;

    public SpeedTestHistoryAdapter(Context context, int speedUnit, List<SpeedTestHistoryBean> history) {
        this.context = context;
        this.speedUnit = speedUnit;
        this.history = history;
    }

    //设置item的点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    //item的点击事件接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    //设置item的长按事件
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    //item的长按事件接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, float x, float y);
    }


    @Override
    public void bindDataViewHolder(@NonNull HistoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SpeedTestHistoryBean historyBean = history.get(position);

        // The unit label is looked up once per bind and used for both upload and download speeds.
        String unit = AppUtil.getSpeedUnit(speedUnit);
        holder.testTimeText.setText(AppUtil.formatTimestamp(historyBean.getTestTime()));
        holder.uploadSpeedText.setText(String.format(context.getString(R.string.speed_test_history_item_speed),
                AppUtil.formatSpeed(speedUnit, historyBean.getRTIUploadSpeed()), unit));
        holder.downloadSpeedText.setText(String.format(context.getString(R.string.speed_test_history_item_speed),
                AppUtil.formatSpeed(speedUnit, historyBean.getRTIDownloadSpeed()), unit));
        holder.netDelayText.setText(String.format(context.getString(R.string.speed_test_history_item_net_delay_time),
                historyBean.getRTINetDelayTime()));
        holder.descriptionText.setText(historyBean.getDescription());

        //进行点击事件回调
        holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the data index captured when the row was bound.
                itemClickListener.onItemClick(position);
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press-down point is kept, so the long press reports where the finger
                // first touched.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.touchRawX = event.getRawX();
                    holder.touchRawY = event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the row still gets its
                // long-click handling.
                return false;
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onLongClick(View view) {
                // Passes the row view and the stored raw screen coordinates.
                itemLongClickListener.onItemLongClick(holder.itemView, position, holder.touchRawX, holder.touchRawY);
                return false;
            }
        });
    }

    @Override
    protected void bindDataViewHolderWithPayloads(@NonNull HistoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads open
        if (payloads.isEmpty()) {
            bindDataViewHolder(holder, position);
        } else {
            // The first payload is unboxed as an int; any other object type would throw a
            // ClassCastException here.
            int flag = (int) payloads.get(0);
            // Flag 55 updates only the description from the current bean; other flags change
            // nothing in this branch.
            if (55 == flag) {
                SpeedTestHistoryBean historyBean = history.get(position);
                holder.descriptionText.setText(historyBean.getDescription());
            }
        }
        // The superclass default then runs bindDataViewHolder, which sets every field of the row
        // again.
        super.bindDataViewHolderWithPayloads(holder, position, payloads);
    }

    @NonNull
    @Override
    public HistoryViewHolder createDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed_test_history, parent, false));
    }

    @Override
    public int getDataItemType(int mPosition) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return history.size();
    }

    public List<SpeedTestHistoryBean> getHistory() {
        return history;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView testTimeText;
        TextView uploadSpeedText;
        TextView downloadSpeedText;
        TextView netDelayText;
        TextView descriptionText;
        ConstraintLayout descriptionLayout;
        /**
         * Raw screen coordinates of the last press-down on this row, written by the touch listener
         * and read by the long-click listener.
         */
        float touchRawX;
        float touchRawY;

        public HistoryViewHolder(View view) {
            super(view);
            TextView routerNameText = view.findViewById(R.id.router_name_tv);
            testTimeText = view.findViewById(R.id.test_time_tv);
            uploadSpeedText = view.findViewById(R.id.rti_upload_speed_tv);
            downloadSpeedText = view.findViewById(R.id.rti_download_speed_tv);
            netDelayText = view.findViewById(R.id.rti_netDelay_value_tv);
            descriptionText = view.findViewById(R.id.description_tv);
            descriptionLayout = view.findViewById(R.id.description_layout);
        }
    }
}
