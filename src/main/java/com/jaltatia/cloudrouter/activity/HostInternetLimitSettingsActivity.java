/*
 * Edits one scheduled access rule (start time, end time and repeat days) for the host in the
 * "host" extra. The "rule" extra is the index of an existing entry in hostInfo.plan_rule; with -1,
 * a new rule is built whose key comes from the host MAC and the "num" slot. Each plan_rule entry
 * is a map from key to rule, and the code reads the value of the last key it iterates. The three
 * rows are LinearLayouts whose child at index 2 is the picker or day list, which expandLayout and
 * collapseLayout show or hide. isDuplicateRule compares a candidate against every other stored
 * rule by its repeat and time texts, and the listeners bound in onSetupEvents receive the
 * activity.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HostInternetLimitSettingsActivity extends BaseActivity2 {
	private RouterHostInfoEntity hostInfo;
	int ruleIndex;
	private int ruleNum;
	TextView startTimeText;
	TimePicker startPicker;
	private LinearLayout startLayout;
	TextView endTimeText;
	TimePicker endPicker;
	private LinearLayout endLayout;
	TextView weekText;
	ListView weekList;
	private LinearLayout weekLayout;
	String ruleKey;
	
	public RouterPlanRuleEntity rule;
    public RouterPlanRuleEntity originalRule;

    /**
     * Hides the row's child at index 2 and gives the row fresh WRAP_CONTENT params. The list gets
     * weight 0 and a picker gets zero margins, which undoes what expandLayout set.
     */
    final void collapseLayout(LinearLayout layout) {
        View subview = layout.getChildAt(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subview.setVisibility(View.GONE);
        if (subview instanceof ListView) {
            params.weight = 0;
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        layout.setLayoutParams(params);
    }

    /**
     * Expects "H:M" text, so "08:30" sets the picker to 8 and 30. Text without exactly one colon
     * leaves the picker unchanged, and a non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void setPickerTime(TimePicker pickView, String time) {
        String[] items = time.split(":");
        if (items.length == 2) {
            pickView.setCurrentHour(Integer.parseInt(items[0]));
            pickView.setCurrentMinute(Integer.parseInt(items[1]));
        }
    }

    /**
     * Returns false when plan_rule is null. For a new rule ruleIndex is -1, so no stored entry is
     * skipped.
     */
    final boolean isDuplicateRule(RouterPlanRuleEntity testRule) {
        boolean duplicated = false;
        List<Map<String, RouterPlanRuleEntity>> rules = hostInfo.plan_rule;
        for (int i = 0; rules != null && i < rules.size(); i++) {
            RouterPlanRuleEntity record = null;
            Map<String, RouterPlanRuleEntity> testEntry = rules.get(i);
            {
                // After the loop, record holds the value of the last key iterated. For a one-entry
                // map that is its only rule.
                for (String planKey : testEntry.keySet()) {
                    record = testEntry.get(planKey);
                }
            }
            if (record != null && i != ruleIndex) {
                // Two rules count as the same when both their repeat text and time text match.
                // Every other stored rule is compared; the rule being edited is that very record.
                if (CommonUtils.equals(testRule.toRepeat(), record.toRepeat()) &&
                        CommonUtils.equals(testRule.toTime(), record.toTime())) {
                    duplicated = true;
                    break;
                }
            }
        }
        return duplicated;
    }
	
	/**
	 * Mirror of collapseLayout. Weight 1 lets the day list take the remaining height, and a picker
	 * row gets a 100 px bottom margin.
	 */
	final void expandLayout(LinearLayout layout) {
        View subview = layout.getChildAt(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subview.setVisibility(View.VISIBLE);
        if (subview instanceof ListView) {
            params.weight = 1;
        } else {
            params.setMargins(0, 0, 0, 100);
        }
        layout.setLayoutParams(params);
    }
	
	final void updateWeekList() {
        // A fresh adapter is built from the ruler_repeat array on every call, and the checks are
        // then reapplied from the rule.
        weekList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, getResources().getStringArray(R.array.ruler_repeat)));

        weekList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int[] allDays = rule.getAllDays();
        for (int i = 0; i < allDays.length; i++) {
            // List position i matches day index i of the rule, and 1 marks a day as selected.
            if (allDays[i] == 1) {
                weekList.setItemChecked(i, true);
            }
        }
        weekText.setText(rule.toRepeat());
    }
	
	/**
	 * Each row's listener receives its own child at index 2, the row itself and all three rows.
	 */
	private void bindLayoutClicks() {
        final LinearLayout[] layouts = new LinearLayout[]{
                startLayout,
                endLayout,
                weekLayout
        };
        for (int i = 0; i < layouts.length; i++) {
            final LinearLayout layout = layouts[i];
            final View subview = layouts[i].getChildAt(2);
            layouts[i].setOnClickListener(new SettingsLayoutClickListener(this, subview, layout, layouts));
        }
    }

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_host_internet_limit_settings);
	}
	
	@Override
    protected void onContentViewReady(View view) {
        startTimeText = (TextView)findViewById(R.id.tv_host_internet_limit_settings_start_time);
        startPicker = (TimePicker)findViewById(R.id.tp_host_internet_limit_settings_start_time);
        startLayout = (LinearLayout)findViewById(R.id.layout_host_internet_limit_settings_start_time);
        endTimeText = (TextView)findViewById(R.id.tv_host_internet_limit_settings_end_time);
        endPicker = (TimePicker)findViewById(R.id.tp_host_internet_limit_settings_end_time);
        endLayout = (LinearLayout)findViewById(R.id.layout_host_internet_limit_settings_end_time);
        weekText = (TextView)findViewById(R.id.tv_host_internet_limit_settings_week);
        weekList = (ListView)findViewById(R.id.lv_host_internet_limit_settings_week);
        weekLayout = (LinearLayout)findViewById(R.id.layout_host_internet_limit_settings_week);
    }

	@Override
	protected void onSetupViews() {
		// TITLE
        setTitle(R.string.host_settings_ruler_name);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);

        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);

        // -1 is the default from onSetupData and means a new rule.
        if (ruleIndex != -1) {
            // Requires plan_rule to be non-null and to hold ruleIndex.
            Map<String, RouterPlanRuleEntity> record = hostInfo.plan_rule.get(ruleIndex);
            {
                for (String planKey : record.keySet()) {
                    rule = record.get(planKey);
                    ruleKey = planKey;
                }
            }
            // The unedited copy stays in originalRule while edits go to rule.
            originalRule = rule.clone();
            startTimeText.setText(rule.getStartTime());
            endTimeText.setText(rule.getEndTime());
            setPickerTime(startPicker, rule.getStartTime());
            setPickerTime(endPicker, rule.getEndTime());
            updateWeekList();
        } else {
            // A new key is built from the MAC without dashes and the slot number. For example, ruleNum
            // 2 ends in "_plan_rule_2".
            ruleKey = hostInfo.mac.replace("-", "") + "_plan_rule_" + ruleNum;
            rule = new RouterPlanRuleEntity();
            // The default rule name is stored URL-encoded.
            rule.name = CommonUtils.urlEncode(CommonUtils.getStringSafe(R.string.host_settings_ruler_repeat_default_name));
            rule.setDefaultAllDay(1);

            // A new rule starts with both pickers at the current local time. The time texts and
            // the day list are not filled in this branch.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            startPicker.setCurrentHour(hour);
            startPicker.setCurrentMinute(minute);
            endPicker.setCurrentHour(hour);
            endPicker.setCurrentMinute(minute);
        }
	}

	@Override
	protected void onSetupData() {
		Intent intent = getIntent();
		hostInfo = (RouterHostInfoEntity)intent.getSerializableExtra("host");
		// With no "rule" extra the screen opens as a new-rule editor.
		ruleIndex = intent.getIntExtra("rule", -1);
		// The slot number defaults to 1 when no "num" extra is passed.
		ruleNum = intent.getIntExtra("num", 1);
	}

	@Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new SettingsBackClickListener(this));

        bindLayoutClicks();

        startPicker.setOnTimeChangedListener(new StartTimeChangedListener(this));
        endPicker.setOnTimeChangedListener(new EndTimeChangedListener(this));
        weekList.setOnItemClickListener(new WeekItemClickListener(this));

        getRightButton().setOnClickListener(new SettingsSaveClickListener(this));
    }
}
