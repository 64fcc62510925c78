/*
 * Shows a list of log messages as rows of time and text through the header/footer wrapper, with no
 * extra rows configured here. A null list is replaced by an empty one, so the count is always
 * defined.
 */
package com.jaltatia.cloudrouter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.LogItemMsg;

import java.util.ArrayList;

public class LogMsgAdapter extends HeaderFooterAdapter<LogMsgAdapter.MsgViewHolder> {
    ArrayList<LogItemMsg> messages;

    public LogMsgAdapter(ArrayList<LogItemMsg> messages) {
        this.messages = messages == null ? new ArrayList<LogItemMsg>() : messages;
    }

    @Override
    public void bindDataViewHolder(@NonNull MsgViewHolder vh, int position) {
        // The position is a data index: the wrapper has already removed any header offset.
        LogItemMsg msg = messages.get(position);
        vh.timeText.setText(msg.hhmm);
        vh.msgText.setText(msg.content);
    }

    @NonNull
    @Override
    public MsgViewHolder createDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.router_system_log_item_msg, parent, false);
        return new MsgViewHolder(itemView);
    }

    @Override
    public int getDataItemType(int position) {
        // Every message uses the same single view type, which stays clear of the reserved
        // extra-row types.
        return 0;
    }

    @Override
    public int getDataCount() {
        return messages.size();
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView msgText;

        public MsgViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.log_item_time);
            msgText = itemView.findViewById(R.id.log_item_msg);
        }
    }
}
