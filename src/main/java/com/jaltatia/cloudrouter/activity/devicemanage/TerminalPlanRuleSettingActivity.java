/*
 * Screen for adding or editing one internet time rule of a host, kept in rule. Start and end times
 * are picked with hour and minute wheels, and days with a week picker. The intent supplies the
 * host, ruleIndex and validIndex; a ruleIndex of -1 means add. The wheel listeners write each
 * change straight into rule, SaveClickListener sends it, and the delete link sends a removal
 * request. Network calls run on SingleThreadPool's executor and post their outcome back with
 * runOnUiThread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WeekDayPicker;
import com.jaltatia.reactnative.rctnativeviews.WheelPickerView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class TerminalPlanRuleSettingActivity  extends TitleBarActivity {
    WeekDayPicker weekDayPicker;
    RouterHostInfoBean hostInfo;
    /**
     * Both values come from the intent: ruleIndex is the position in hostInfo.plan_rule, or -1 for
     * a new rule. Both are passed on to the router requests.
     */
    int validIndex,ruleIndex;
    private TextView startTimeText;
    private TextView startTimeText2;
    private TextView endTimeText;
    private TextView endTimeText2;
    private TextView deleteText;
    /**
     * Text of the current wheel values, two digits each, joined as "HH:MM" whenever either wheel
     * moves.
     */
    private String selectedHour;
    private String selectedMinute;
    EditText nameEdit;

    private LinearLayout startLayout,endLayout;

    private WheelPickerView hourPicker,minutePicker;

    /**
     * Set to 0 while the start time is edited and 1 for the end time; it picks which field and
     * which rule setter the wheels update.
     */
    private int editTarget;
    /**
     * Wheel labels filled by the static block: "00" to "23" and "00" to "59", so each label's
     * position equals its number.
     */
    public static ArrayList<String> hourData = new ArrayList(24);
    public static ArrayList<String> minuteData;;
    /**
     * In edit mode, rule is the entry from hostInfo.plan_rule itself and is changed in place.
     * originalRule is a clone taken before editing, used to detect that nothing changed.
     */
    public RouterPlanRuleEntity rule,originalRule;

    /**
     * Resends the edit on the executor without closing progressDialog; VerifyRuleResult dismisses
     * it.
     */
    final void verifyRuleAsync(final ProcessDialog progressDialog, final SingleInstanceDialog confirmDialog){
        VerifyRuleTask verifyRuleTask=new VerifyRuleTask(this,progressDialog,confirmDialog);
        SingleThreadPool.getExecutor().execute(verifyRuleTask);
    }

    //判断如果规则和当前已有的规则重复
    boolean isDuplicateRule(RouterPlanRuleEntity newRule){
        // Linear scan. Null entries are skipped, an empty list gives false, and names are not
        // compared, so two rules that differ only in name count as duplicates.
        boolean isDuplicate=false;
        ArrayList<RouterPlanRuleEntity> plan_rule=hostInfo.plan_rule;
        for(int j=0;j<plan_rule.size();j++){
            RouterPlanRuleEntity rule=plan_rule.get(j);
            if(rule==null)continue;
            if(CommonUtils.equals(newRule.toRepeat(),rule.toRepeat())&&CommonUtils.equals(newRule.toTime(),rule.toTime())) {
                isDuplicate=true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Highlights the chosen field and moves both wheels to its time. The field text must already
     * be in "HH:MM" form: "08:30" splits into "08" and "30", giving wheel positions 8 and 30. It
     * also resets selectedHour and selectedMinute, so the next wheel move keeps the other part.
     */
    private void selectTimeField(int editTarget) {
        this.editTarget = editTarget;
        startTimeText2.setText(getString(R.string.host_settings_ruler_allow_internet));
        endTimeText2.setText(getString(R.string.host_settings_ruler_forbidden_internet));
        if (this.editTarget == 0) {
            startTimeText.setTextColor(getResources().getColor(R.color.text_blue_dark));
            endTimeText.setTextColor(getResources().getColor(R.color.black_80));
            startTimeText2.setTextColor(getResources().getColor(R.color.text_blue_dark));
            endTimeText2.setTextColor(getResources().getColor(R.color.black_80));

            String[] ts = startTimeText.getText().toString().split(":");
            selectedHour = ts[0];
            selectedMinute = ts[1];
            hourPicker.setSelectedItemPosition(Integer.parseInt(ts[0]));
            minutePicker.setSelectedItemPosition(Integer.parseInt(ts[1]));
        } else {
            startTimeText.setTextColor(getResources().getColor(R.color.black_80));
            endTimeText.setTextColor(getResources().getColor(R.color.text_blue_dark));
            startTimeText2.setTextColor(getResources().getColor(R.color.black_80));
            endTimeText2.setTextColor(getResources().getColor(R.color.text_blue_dark));

            String[] ts = endTimeText.getText().toString().split(":");
            selectedHour = ts[0];
            selectedMinute = ts[1];
            hourPicker.setSelectedItemPosition(Integer.parseInt(ts[0]));
            minutePicker.setSelectedItemPosition(Integer.parseInt(ts[1]));
        }
    }

    /**
     * Sends a request to remove the current rule. On the UI thread it creates a loading dialog and
     * a retry dialog, then runs the removal on the executor.
     */
    private void initLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProcessDialog progressDialog=ViewUtils.showLoadingDialog((Activity)activity,null);
                final SingleInstanceDialog confirmDialog=ViewUtils.createTwoButtonDialog(activity);
                Runnable deleteRuleTask = new Runnable() {
                    @Override
                    public void run() {
                        showDialog(progressDialog);
                        // The router instance index of the rule, looked up from ruleIndex and
                        // validIndex.
                        int planRuleId = routerComm.getSlpInstanceIndex("hosts_info", "plan_rule", ruleIndex, validIndex);
                        // Here the MAC only loses its dashes; its letter case is sent unchanged,
                        // unlike the add and edit requests.
                        final int resultCode= RouterSettingsApi.deletePlanRule(hostInfo.mac.replace("-", ""), planRuleId);
                        dismissDialog(progressDialog);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 0 closes the screen, and -1 shows the retry dialog, whose
                                // confirm action reruns this removal. Any other code shows an
                                // error dialog and toast.
                                if(resultCode==0)finish();
                                else if(resultCode==-1) confirmDialog.show();
                                else{
                                    MainApplication.showCustomDialog(activity, resultCode);
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
                                }

                            }
                        });
                    }
                };
                confirmDialog.setConfirmAction(deleteRuleTask);
                SingleThreadPool.getExecutor().execute(deleteRuleTask);
            }
        });

    }
    /**
     * Tapping the start or end block selects which time the wheels edit.
     */
    private void bindViews() {
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeField(0);
            }

        });
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeField(1);
            }

        });
    }

    @Override
    protected void onContentViewReady(View contentView) {
        startTimeText = (TextView)findViewById(R.id.time_picker_dialog_start_time_value);
        endTimeText = (TextView)findViewById(R.id.time_picker_dialog_end_time_value);
        startTimeText2 = (TextView)findViewById(R.id.time_picker_dialog_start_time_text);
        endTimeText2 = (TextView)findViewById(R.id.time_picker_dialog_end_time_text);
        hourPicker = (WheelPickerView)findViewById(R.id.wheelpicker_hour);
        minutePicker = (WheelPickerView)findViewById(R.id.wheelpicker_minute);
        startLayout=(LinearLayout)findViewById(R.id.time_picker_dialog_start_time_layout);
        endLayout=(LinearLayout)findViewById(R.id.time_picker_dialog_end_time_layout);
        weekDayPicker=(WeekDayPicker)findViewById(R.id.rule_setting_week_day_picker);
        nameEdit=(EditText)findViewById(R.id.rule_setting_time_name_tv);
        deleteText=(TextView)findViewById(R.id.rule_setting_delete_tv);
    }

    static{
        // Builds zero-padded labels: 7 becomes "07" and 12 stays "12".
        for(int i = 0; i < 24; i++) {
            if(i<10)hourData.add("0" + i);
            else hourData.add("" + i);
        }
        minuteData = new ArrayList(60);

        for(int i = 0; i < 60; i++) {
            minuteData.add((i < 10?("" + 0):"") + i);
        }
    }

    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_host_internet_time_rule_settings);
    }

    @Override
    protected void onSetupData() {
        hostInfo=(RouterHostInfoBean)getIntent().getSerializableExtra("host");
        // ruleIndex falls back to -1 when the intent has no "rule" extra, which puts the screen in
        // add mode.
        ruleIndex=getIntent().getIntExtra("rule",-1);
        validIndex=getIntent().getIntExtra("valid_index",-1);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        bindViews();
        // Each wheel change rebuilds the active field from both selected parts and stores it in
        // rule, so rule must already exist. For example, hour "09" with minute "45" sets "09:45".
        hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView picker, Object data, int position) {
                selectedHour = String.valueOf(data);
                if(editTarget==0){
                    startTimeText.setText(selectedHour +":" +selectedMinute);
                    rule.setStartTime(startTimeText.getText().toString());
                }
                else{
                    endTimeText.setText(selectedHour +":" +selectedMinute);
                    rule.setEndTime(endTimeText.getText().toString());
                }
            }
        });
        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView picker, Object data, int position) {
                selectedMinute = String.valueOf(data);
                if(editTarget==0) {
                    startTimeText.setText(selectedHour + ":" + selectedMinute);
                    rule.setStartTime(startTimeText.getText().toString());
                }else {
                    endTimeText.setText(selectedHour + ":" + selectedMinute);
                    rule.setEndTime(endTimeText.getText().toString());
                }
            }
        });
        // The delete link is visible only in edit mode.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayout();
            }
        });
        // SaveClickListener reads rule, ruleIndex and the pickers directly from this activity.
        getRightButton().setOnClickListener(new SaveClickListener(TerminalPlanRuleSettingActivity.this));
    }

    @Override
    protected void onSetupViews() {
        hourPicker.setData(hourData);
        minutePicker.setData(minuteData);
        String title=getString(ruleIndex!=-1?R.string.host_settings_internet_time_limit_edit_rule:R.string.host_settings_internet_time_limit_add_rule);
        setTitleText(title);

        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        if(ruleIndex!=-1){
            // Edit mode: the wheels start on the rule's start time, and the clone keeps the values
            // to compare against on save.
            rule=hostInfo.plan_rule.get(ruleIndex);
            originalRule=rule.clone();
            String[] times=rule.getStartTime().split(":");
            selectedHour=times[0];
            selectedMinute=times[1];
            hourPicker.setSelectedItemPosition(Integer.parseInt(selectedHour));
            minutePicker.setSelectedItemPosition(Integer.parseInt(selectedMinute));
            startTimeText.setText(rule.getStartTime());
            endTimeText.setText(rule.getEndTime());
            nameEdit.setText(rule.name);
            weekDayPicker.setSelectMask(rule.getSelectMask());
            deleteText.setVisibility(View.VISIBLE);
        }else{
            // Add mode: the start defaults to the current local hour and minute, so 14:05 shows
            // "14:05", and the end defaults to "23:59".
            Calendar cal=Calendar.getInstance(TimeZone.getDefault());
            int hour=cal.get(Calendar.HOUR_OF_DAY);
            int minute=cal.get(Calendar.MINUTE);
            hourPicker.setSelectedItemPosition(hour);
            minutePicker.setSelectedItemPosition(minute);
            selectedHour=hourData.get(hour);
            selectedMinute=minuteData.get(minute);
            startTimeText.setText(selectedHour +":" +selectedMinute);
            endTimeText.setText("23"+":"+"59");
            rule=new RouterPlanRuleEntity();
            rule.setStartTime(startTimeText.getText().toString());
            rule.setEndTime(endTimeText.getText().toString());
            // rule.name gets a default here, but SaveClickListener overwrites it with the text of
            // nameEdit before sending.
            rule.name = CommonUtils.getStringSafe(R.string.host_settings_ruler_repeat_default_name);
            rule.setDefaultAllDay(1);
            // 127 sets the low seven bits of the day mask.
            weekDayPicker.setSelectMask(127);
            deleteText.setVisibility(View.GONE);
            nameEdit.setText(getString(R.string.common_plan_one));
        }
        // The screen opens with the start time selected and the wheels synced to it.
        selectTimeField(0);
    }

}
