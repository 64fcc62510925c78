/*
 * Lists time-limit rules as rows that can be picked by tapping. The adapter keeps no selection of
 * its own: every bind asks the OnRulePickListener whether a position is picked. A row tap asks the
 * listener to add or remove that position and then redraws the list.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.ArrayList;

public class TimeLimitRulePickAdapter extends BaseAdapter {

    private ArrayList<TimeLimitRuleItemEntity> rules;
    /**
     * Holds all selection state; with none set, each row shows unchecked and taps do nothing.
     */
    private OnRulePickListener ruleAdapter;
    private Context context;

    public TimeLimitRulePickAdapter(Context context) {
        this.context = context;
    }

    public void setRuleAdapter(OnRulePickListener ruleAdapter2) {
        this.ruleAdapter = ruleAdapter2;
    }

    public void setRules(ArrayList<TimeLimitRuleItemEntity> rules) {
        // Kept as the caller's list, not a copy, so changes to it show after the next
        // notifyDataSetChanged.
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PickViewHolder capturedHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.internet_time_limit_item_pick, null);
            capturedHolder = new PickViewHolder();
            capturedHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_time);
            capturedHolder.tvRepeat = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_repeat);
            capturedHolder.tvName = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_name);
            capturedHolder.cbPick = (CheckBox) convertView.findViewById(R.id.btn_internet_time_limit_pick);
            capturedHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(capturedHolder);
        } else {
            capturedHolder = (PickViewHolder) convertView.getTag();
        }

        final TimeLimitRuleItemEntity rule = rules.get(position);
        if (ruleAdapter != null) {
            ruleAdapter.onPickBound(position);
        }
        // The check state comes from the listener on each bind, because recycled rows would
        // otherwise keep another row's state.
        capturedHolder.cbPick.setChecked(ruleAdapter != null && ruleAdapter.isRuleSelected(position));
        // The checkbox takes no taps itself, so a tap lands on the row's click listener and the
        // toggle logic stays in one place.
        capturedHolder.cbPick.setClickable(false);
        if (rule != null) {
            capturedHolder.tvTime.setText(rule.toTime());
            capturedHolder.tvRepeat.setText(rule.toRepeat());
            capturedHolder.tvName.setText(rule.name);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ruleAdapter != null) {
                        // A tap on a picked row removes it and a tap on any other row adds it;
                        // notifyDataSetChanged then rebinds rows so the checkboxes match the
                        // listener.
                        if (ruleAdapter.isRuleSelected(position)) {
                            ruleAdapter.removeItem(position);
                        } else {
                            ruleAdapter.onRuleSelected(position);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // New params are built on each bind because a recycled row may have been the last one
        // before.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(capturedHolder.bottomLine.getLayoutParams());
        // The last row's divider runs full width while the others start 16dp in, e.g. with 4 rules
        // only position 3 gets a 0 margin.
        lp.leftMargin = AppUtil.dpToPx(position == rules.size() - 1 ? 0.0F : 16.0F);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        capturedHolder.bottomLine.setLayoutParams(lp);
        capturedHolder.bottomLine.setVisibility(View.VISIBLE);
        return convertView;
    }

    static class PickViewHolder {
        TextView tvTime;
        TextView tvRepeat;
        TextView tvName;
        CheckBox cbPick;
        View bottomLine;
    }

    public interface OnRulePickListener {
        void onPickBound(int position);

        void onRuleSelected(int position);

        void removeItem(int position);

        boolean isRuleSelected(int position);
    }
}
