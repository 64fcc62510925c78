/*
 * Turns a list of feedback messages into the rows of a ListView chat log, with a date header row
 * inserted wherever the local day changes. Each addFeedback or addFeedbacks call appends to
 * feedbackList, re-sorts it, rebuilds displayItems from scratch and then notifies the list, so
 * rows are derived from feedbackList rather than edited in place. getCount, getItemViewType and
 * getView all read displayItems, and each FeedbackItem's type picks one of three row layouts.
 */
package com.jaltatia.cloudrouter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private Context context;
    /**
     * Flattened rows the list shows, with date headers interleaved among messages, produced by
     * buildDisplayItems.
     */
    private List<FeedbackItem> displayItems;
    /**
     * Every message added so far, and the source from which displayItems is rebuilt.
     */
    private List<FeedbackMsgEntity> feedbackList;

    public FeedbackAdapter(Context context) {
        this.context = context;
        displayItems = new ArrayList<FeedbackItem>();
        feedbackList = new ArrayList<FeedbackMsgEntity>();
    }

    /**
     * Rebuilds all rows in one pass over the sorted messages, remembering the last emitted day in
     * date. For example, two messages on one day and one on the next give header, message,
     * message, header, message. A null or empty list returns at once and leaves displayItems as it
     * was.
     */
    private void buildDisplayItems(List<FeedbackMsgEntity> feedbackList) {
        if (feedbackList != null && feedbackList.size() > 0) {
            displayItems.clear();
            // Starts empty, so the first timed message's day never matches and always opens a
            // header.
            String date = "";
            // Sorts in place, so feedbackList itself is reordered by FeedbackMsgEntity's
            // ordering.
            Collections.sort(feedbackList);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            for (FeedbackMsgEntity bean : feedbackList) {
                // time holds seconds and is scaled to milliseconds; the 1000L literal makes the
                // multiplication use long arithmetic.
                Date d = new Date(1000L * bean.time);
                // Both formats use the device's default time zone, so grouping into days follows
                // local time.
                String newdate = sdf.format(d);
                String newtime = sdf2.format(d);
                if (!(date.compareTo(newdate) == 0) && bean.time != 0) {  // messages without a time get no date header
                    date = newdate;
                    FeedbackItem dateItem = new FeedbackItem();
                    dateItem.type = FeedbackItem.MessageType.date;
                    dateItem.timeText = date;
                    displayItems.add(dateItem);
                }
                FeedbackItem messageItem = new FeedbackItem();
                // A from value of 0 marks the user's own message, and any other value is shown as
                // a company reply.
                messageItem.type = bean.from == 0 ? FeedbackItem.MessageType.user : FeedbackItem.MessageType.company;
                messageItem.message = bean.msg;
                // A zero time leaves the row's time text null.
                if (bean.time == 0) {
                    messageItem.timeText = null;
                }else {
                    messageItem.timeText = newtime;
                }
                displayItems.add(messageItem);
            }
        }
    }

    /**
     * Only feedbackList is emptied; displayItems and the list view stay as they are until the next
     * add rebuilds them.
     */
    public void clearFeedbacks() {
        feedbackList.clear();
    }

    public void addFeedback(FeedbackMsgEntity feedback) {
        feedbackList.add(feedback);
        buildDisplayItems(feedbackList);
        notifyDataSetChanged();
    }

    public void addFeedbacks(List<FeedbackMsgEntity> list) {
        feedbackList.addAll(list);
        buildDisplayItems(feedbackList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types paired with the enum ordinals in getItemViewType make the ListView pass
        // back only recycled views of the same type, so the holder read from the tag has the
        // fields that type needs.
        return FeedbackItem.MessageType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).type.ordinal();
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        FeedbackViewHolder holder = null;
        FeedbackItem item = displayItems.get(i);
        // A fresh view is inflated from the layout for the row's type, and its views are cached in
        // a holder stored as the tag.
        if (v == null) {
            holder = new FeedbackViewHolder();
            switch (item.type) {
                case date:
                    v = LayoutInflater.from(context).inflate(R.layout.list_feedback_date_item, null);
                    holder.timeView = (TextView) v.findViewById(R.id.date_item_time_tv);
                    v.setTag(holder);
                    break;
                case user:
                    v = LayoutInflater.from(context).inflate(R.layout.list_feedback_user_item, null);
                    holder.timeView = (TextView) v.findViewById(R.id.user_item_time_tv);
                    holder.messageView = (TextView) v.findViewById(R.id.user_item_msg_tv);
                    v.setTag(holder);
                    break;
                case company:
                    v = LayoutInflater.from(context).inflate(R.layout.list_feedback_company_item, null);
                    holder.timeView = (TextView) v.findViewById(R.id.company_item_time_tv);
                    holder.messageView = (TextView) v.findViewById(R.id.company_item_msg_tv);
                    v.setTag(holder);
                    break;
                default:
                    break;
            }
        } else {
            holder = (FeedbackViewHolder) v.getTag();
        }
        switch (item.type) {
            case date:
                holder.timeView.setText(item.timeText);
                break;
            case user:
                holder.timeView.setText(item.timeText);
                holder.messageView.setText(item.message);
                break;
            case company:
                holder.timeView.setText(item.timeText);
                // A null company message hides the text, and INVISIBLE, unlike GONE, keeps its
                // space in the layout.
                if (item.message != null) {
                    holder.messageView.setVisibility(View.VISIBLE);
                    holder.messageView.setText(item.message);
                }else{
                    holder.messageView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * One list row: date rows use only timeText, while message rows use message plus a timeText
     * that may be null.
     */
    public static class FeedbackItem {
        public enum MessageType {
            date,
            user,
            company
        }

        public MessageType type;
        public String timeText;
        public String message;
    }

    public static class FeedbackViewHolder {
        public TextView timeView;
        public TextView messageView;
    }
}
