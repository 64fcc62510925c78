/*
 * Shows time limit rules in rows of the shared internet_time_limit layout. Each row has a used or
 * unused status label and, in edit mode, a check box. Rows are filled from the list passed to
 * setData, and setEditMode decides whether check boxes appear. Both take effect on the next
 * redraw. In edit mode, tapping a row flips that item's checked flag and redraws the list before
 * the listener is told, so the listener sees the new state. The divider under each row is indented
 * on every row except the last.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.ArrayList;

public class TimeLimitRuleAdapter extends BaseAdapter {

    public interface TimeRuleItemListener {
        void onItemBound(int pos);
        void onItemClick(int pos);
    }

    private ArrayList<TimeLimitRuleItemEntity> data;
    private Context context;
    private boolean editMode;                   //是否处于编辑模式
    private TimeRuleItemListener itemListener;

    public TimeLimitRuleAdapter(Context context) {
        this.context = context;
        this.editMode = false;
    }

    public void setListener(TimeRuleItemListener itemListener) { this.itemListener = itemListener; }

    public void setData(ArrayList<TimeLimitRuleItemEntity> data) { this.data = data; }

    /**
     * The flag is read at bind time and on every row tap. Changing it shows or hides the check
     * boxes only once the list is redrawn.
     */
    public void setEditMode(boolean status) { editMode = status; }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) { return data.get(pos); }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        TimeRuleViewHolder holder;
        final TimeLimitRuleItemEntity item;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.internet_time_limit, null);
            holder = new TimeRuleViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.tv_internet_time_limit_time);
            holder.repeatText = (TextView) view.findViewById(R.id.tv_internet_time_limit_repeat);
            holder.nameText = (TextView) view.findViewById(R.id.tv_internet_time_limit_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.btn_internet_time_limit_pick);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_internet_time_next);
            holder.statusText = (TextView) view.findViewById(R.id.tv_internet_time_use_status);
            holder.bottomLine = (View)view.findViewById(R.id.bottom_line);
            view.setTag(holder);
        } else {
            holder = (TimeRuleViewHolder) view.getTag();
        }

        item = data.get(pos);
        // The shared layout also contains an arrow. It is hidden here and the status text is shown
        // instead. Both are set on every bind because rows are recycled.
        holder.arrowIcon.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusText.setText(item.isUsed() ? context.getString(R.string.common_using) : context.getString(R.string.common_unused));

        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isChecked());
        // The check box only mirrors item.isChecked(). It is made unclickable so taps reach the
        // row, and the row's click handler does the toggling.
        holder.checkBox.setClickable(false);

        if (itemListener != null) {
            itemListener.onItemBound(pos);
        }
        // A new listener is set on each bind, so the captured item and pos always match what the
        // row currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled before the listener is notified, so onItemClick sees the
                // flipped state. notifyDataSetChanged rebinds the rows, which redraws the check
                // box from the new value.
                if (editMode) {
                    item.setChecked(!item.isChecked());
                    notifyDataSetChanged();
                }

                itemListener.onItemClick(pos);
            }
        });

        if (item != null) {
            holder.timeText.setText(item.toTime());
            holder.repeatText.setText(item.toRepeat());
            holder.nameText.setText(item.name);
        }

        // The layout params are rebuilt from the current ones on every bind, so a recycled row
        // never keeps the margin of its previous position. With five rows, positions 0 to 3 get a
        // 16dp left margin and position 4 gets none.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.bottomLine.getLayoutParams());
        lp.leftMargin = AppUtil.dpToPx(pos == data.size()-1 ? 0.0F : 16.0F);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.bottomLine.setLayoutParams(lp);
        holder.bottomLine.setVisibility(View.VISIBLE);

        return view;
    }

    static class TimeRuleViewHolder {
        TextView timeText;        //限制时间文本
        TextView repeatText;      //限制重复文本
        TextView nameText;        //规则名称
        CheckBox checkBox;        //(编辑模式)选中框
        ImageView arrowIcon;      //箭头
        TextView statusText;      //是否启用文本
        View bottomLine;
    }
}
