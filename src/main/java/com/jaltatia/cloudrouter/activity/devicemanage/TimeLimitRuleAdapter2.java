/*
 * Shows the time-limit rules that a comma-separated list of rule ids refers to, as a list adapter.
 * setSelectedRules reads the router's valid-slot table, turns each id's trailing number into a
 * position in the full rule list and keeps those entries in id order. getView then binds one row
 * per kept rule. Each row records where a touch went down, so a long press can pass those screen
 * coordinates to the listener with the row position.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;

import java.util.ArrayList;

public class TimeLimitRuleAdapter2 extends BaseAdapter {
    private Context context;

    /**
     * Rebuilt on each setSelectedRules call and null before the first one, which getCount treats
     * as an empty list.
     */
    private ArrayList<TimeLimitRuleItemEntity> rules;
    private OnRuleLongClickListener listener;

    private boolean pickMode;

    /**
     * maxNum bounds the scan in mapToDisplayPosition, so validIndexes must hold at least maxNum
     * entries; an entry above zero marks a slot that has a rule in the full list.
     */
    private int maxNum;
    private ArrayList<Integer> validIndexes;

    public TimeLimitRuleAdapter2(Context context) {
        this.context = context;
        this.pickMode = false;
    }

    //当前展示的数据没有不展示的项，实际数据index与展示position进行转换
    private int mapToDisplayPosition(int position) {
        // Counts the valid slots before the given slot, e.g. validIndexes [1,0,1,1] and position
        // 3: slot 0 counts, slot 1 is skipped, slot 2 counts, slot 3 stops the loop, giving 2.
        int displayPosition = 0;
        for (int i = 0; i < maxNum; i++) {
            if (validIndexes.get(i) > 0) {
                if (i == position) {
                    break;
                } else {
                    displayPosition += 1;
                }
            }
        }
        return displayPosition;
    }

    public ArrayList<TimeLimitRuleItemEntity> getRules() {
        return rules;
    }

    public void setListener(OnRuleLongClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedRules(String selectedRules, ArrayList<TimeLimitRuleItemEntity> allRules) {
        this.rules = new ArrayList<>();
        // Both values are read before the empty-input check, so they are refreshed even when the
        // call ends with no rules.
        this.maxNum = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1).getMaxNum();
        this.validIndexes = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1).getValidInfoList();

        // A null or empty id string or rule list leaves an empty, non-null list, so getCount
        // returns 0.
        if (selectedRules == null || (selectedRules == null || selectedRules.equals(""))
                || allRules == null || (allRules != null && allRules.size() == 0)) {
            this.rules.clear();
            return;
        }

        // 提取所有id末尾下划线后的序号
        String[] idList = selectedRules.split("\\,");
        ArrayList<Integer> indexList = new ArrayList<>();
        int preIndex;
        for (String id : idList) {
            if (!TextUtils.isEmpty(id)) {
                // For "rule_3" the suffix is 3; an id with no underscore gives -1 here, so the
                // whole id is parsed, and a non-numeric suffix throws NumberFormatException.
                preIndex = id.lastIndexOf("_");
                indexList.add(Integer.parseInt(id.substring(preIndex + 1)));
            }
        }

        //index为position值，从0开始，而实际展示不一定都是从0开始，因此有一个转换关系
        for (int i = 0; i < indexList.size(); i++) {
            // Rules keep the order of the ids and a repeated id adds the same rule twice; a mapped
            // position past the end of allRules throws.
            rules.add(allRules.get(mapToDisplayPosition(indexList.get(i))));
        }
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
        final RuleViewHolder capturedHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.internet_time_limit, null);
            capturedHolder = new RuleViewHolder();
            capturedHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_time);
            capturedHolder.tvRepeat = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_repeat);
            capturedHolder.tvName = (TextView) convertView.findViewById(R.id.tv_internet_time_limit_name);
            capturedHolder.cbPick = (CheckBox) convertView.findViewById(R.id.btn_internet_time_limit_pick);
            capturedHolder.ivNext = (ImageView) convertView.findViewById(R.id.iv_internet_time_next);
            convertView.setTag(capturedHolder);
        } else {
            capturedHolder = (RuleViewHolder) convertView.getTag();
        }
        // The pick checkbox appears only while pickMode is set, and the next arrow is always
        // hidden in this list.
        capturedHolder.cbPick.setVisibility(pickMode ? View.VISIBLE : View.GONE);
        capturedHolder.ivNext.setVisibility(View.GONE);

        final TimeLimitRuleItemEntity rule = rules.get(position);
        // A recycled row gets new listeners on each bind, so the closures always point at this
        // position and holder.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    capturedHolder.touchX = motionEvent.getRawX();
                    capturedHolder.touchY = motionEvent.getRawY();
                }
                // Returning false lets the event carry on, so the long-click listener below still
                // fires.
                return false;
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    // Passes the raw screen point of the last ACTION_DOWN, cast to int, so the
                    // caller can place a popup where the finger was.
                    listener.onRuleLongPress(view, (int) capturedHolder.touchX, (int) capturedHolder.touchY, position);
                }
                return false;
            }
        });
        if (listener != null) {
            // Called on every bind, including rebinds of recycled rows, before the texts are set.
            listener.onRuleBound(position);
        }
        if (rule != null) {
            capturedHolder.tvTime.setText(rule.toTime());
            capturedHolder.tvRepeat.setText(rule.toRepeat());
            capturedHolder.tvName.setText(rule.name);
        }
        return convertView;
    }

    static class RuleViewHolder {
        TextView tvTime;
        TextView tvRepeat;
        TextView tvName;
        CheckBox cbPick;
        ImageView ivNext;

        /**
         * Last touch-down point for the row using this holder, written by the touch listener and
         * read on long press.
         */
        float touchX;
        float touchY;
    }

    public interface OnRuleLongClickListener {
        void onRuleBound(int position);

        void onRuleLongPress(View itemView, int x, int y, int position);
    }
}
