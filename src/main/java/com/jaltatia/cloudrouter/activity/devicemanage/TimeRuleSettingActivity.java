/*
 * Adds a new time limit rule or edits an existing one: start and end times from hour and minute
 * wheels, a weekday selection and a name. Setup reads the mode and rule from the launching intent,
 * then queries the router's rules on a background thread. On success it keeps the rule list and
 * the occupied-slot list, and in add mode it picks a free slot number. Saving validates the rule,
 * rejects a duplicate, then adds or updates it on the router. When adding for a host, it also
 * appends the rule to that host's limit_time list.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WeekDayPicker;
import com.jaltatia.reactnative.rctnativeviews.WheelPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时长规则添加和编辑页
 */

public class TimeRuleSettingActivity extends TitleBarActivity {
    /**
     * Index i holds i as a two-digit string, so index 7 holds "07". A wheel position therefore
     * equals the hour or minute number, which lets selectTimeTarget and initTimeViews move the
     * wheels by parsing text.
     */
    public static ArrayList<String> hourOptions = new ArrayList<String>(24);
    public static ArrayList<String> minuteOptions = new ArrayList<>(60);

    static {
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourOptions.add("0" + i);
            } else {
                hourOptions.add(i + "");
            }
        }

        for (int i = 0; i < 60; i++) {
            minuteOptions.add((i < 10 ? "0" : "") + i);
        }
    }

    private int editingTarget;//当前正在编辑的时间(START_TIME或END_TIME)
    /**
     * These are the two values of editingTarget. The target decides which text view and which rule
     * time the wheel listeners write to.
     */
    private  final int START_TIME = 0, END_TIME = 1;
    private boolean editMode;  //编辑模式(true)、添加模式(false)
    /**
     * In add mode this is -1 until initLayout picks a free slot after the rule query succeeds. In
     * edit mode it comes from the intent's "number" extra.
     */
    private int ruleNumber;//当前编辑或添加的规则Number
    private ArrayList<TimeLimitRuleItemEntity> ruleList;  //所有时长规则列表
    private TimeLimitRuleItemEntity ruleItem;        //当前编辑或添加的规则
    /**
     * Indexed by slot number. A value of 0 marks a free slot, and hasDuplicateRule treats only
     * values above 0 as taken.
     */
    private ArrayList<Integer> usedSlots;       //已经被占用的schedule Number列表
    private RouterHostInfoBean hostInfo;//添加模式下要关联新规则的主机
    private Handler handler;

    private WheelPickerView hourPicker, minutePicker;
    private WeekDayPicker weekDayPicker;
    private TextView startTimeValue, endTimeValue, startTimeLabel, endTimeLabel, deleteButton;
    private LinearLayout startTimeLayout, endTimeLayout;
    private EditText ruleNameInput;
    /**
     * The hour and minute last set on the wheels. Each wheel listener combines its new value with
     * the other field, so both must match the currently selected target.
     */
    private String selectedHour, selectedMinute;

    /**
     * Returns the rule number to use for a new rule, taken from the list of occupied slots. A null
     * or empty list gives 1. Otherwise it scans from index 1 upward and returns the first index
     * whose entry is 0, or the list size once every slot from 1 on is taken. Index 0 is never
     * examined. For example, [1, 1, 0, 1] gives 2, [1, 1, 1, 0] gives 3, [1, 1] gives 2, and
     * [1, 1, 1, 1] gives 4.
     */
    private int findFreeRuleIndex(ArrayList<Integer> slots) {
        if ( (slots == null) || (slots != null && slots.size() == 0)) return 1;

        int i = 1;
        for (; i < 16384; i++) {
            if (i >= slots.size()) return i;
            if (slots.get(i) == 0) return i;
        }
        // This is reached only when indices 1 to 16383 all exist and are taken, so -1 means no
        // free slot in that range.
        return -1;
    }

    /**
     * A rule counts as a duplicate when both its repeat text and its time text equal those of any
     * other listed rule; in edit mode the rule's own slot (ruleNumber) is skipped. Names are not
     * compared. ruleList and usedSlots must already be loaded by loadRuleData.
     */
    private boolean hasDuplicateRule(TimeLimitRuleItemEntity entity) {
        ArrayList<TimeLimitRuleItemEntity> datas = ruleList;
        if (datas == null) return false;
        TimeLimitRuleItemEntity rule;
        // slot advances through usedSlots alongside the loop. For example, with usedSlots [0, 1,
        // 0, 1], rule entries 0 and 1 are paired with slots 1 and 3.
        int slot = -1;
        for (int i = 0; i < datas.size(); i++ ) {
            // ruleList holds only the used slots, in slot order: entry i is the i-th used slot.
            do { slot++; } while (usedSlots.get(slot) <= 0);
            rule = datas.get(i);
            if (rule == null || (editMode && slot == ruleNumber)) continue;
            if (CommonUtils.equals(entity.toRepeat(), rule.toRepeat()) && CommonUtils.equals(entity.toTime(), rule.toTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes start or end the time the wheels edit, highlights its label and value, and moves both
     * wheels to the time in its text view. The text must be "HH:MM". "07:30" sets the hour wheel
     * to 7 and the minute wheel to 30, and stores "07" and "30" so the next change on either wheel
     * keeps the other part.
     */
    private void selectTimeTarget(int target) {
        editingTarget = target;
        // Both labels are reset on every call, and only the colours set below mark which side is
        // selected.
        startTimeLabel.setText(getString(R.string.host_settings_ruler_allow_internet));
        endTimeLabel.setText(getString(R.string.host_settings_ruler_forbidden_internet));

        if (editingTarget == START_TIME) {
            startTimeValue.setTextColor(getResources().getColor(R.color.text_blue_dark));
            endTimeValue.setTextColor(getResources().getColor(R.color.black_80));

            startTimeLabel.setTextColor(getResources().getColor(R.color.text_blue_dark));
            endTimeLabel.setTextColor(getResources().getColor(R.color.black_80));

            String[] startTimeSplits = startTimeValue.getText().toString().split(":");
            selectedHour = startTimeSplits[0];
            selectedMinute = startTimeSplits[1];

            hourPicker.setSelectedItemPosition(Integer.parseInt(startTimeSplits[0]));

            minutePicker.setSelectedItemPosition(Integer.parseInt(startTimeSplits[1]));

        } else {
            startTimeValue.setTextColor(getResources().getColor(R.color.black_80));
            endTimeValue.setTextColor(getResources().getColor(R.color.text_blue_dark));

            startTimeLabel.setTextColor(getResources().getColor(R.color.black_80));
            endTimeLabel.setTextColor(getResources().getColor(R.color.text_blue_dark));
            String[] endTimeSplits = endTimeValue.getText().toString().split(":");
            selectedHour = endTimeSplits[0];
            selectedMinute = endTimeSplits[1];

            hourPicker.setSelectedItemPosition(Integer.parseInt(endTimeSplits[0]));

            minutePicker.setSelectedItemPosition(Integer.parseInt(endTimeSplits[1]));
        }
    }

    /**
     * Deletes the rule at ruleNumber on the router off the UI thread. On success the screen
     * closes.
     */
    private void deleteRule() {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        showDialog(dialog);
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The router call runs on the SingleThreadPool worker. Only the handling of its
                // result is posted back to the UI thread.
                final int result = RouterSettingsApi.deleteHostLimitTime(ruleNumber);
                dismissDialog(dialog);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 0 means success. -1 opens the two-button dialog whose confirm action is
                        // this same runnable, so confirming retries the delete. Any other code
                        // shows a dialog and an error toast for that code.
                        if (result == 0) {
                            finish();
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }

                });
            }
        };
        // The confirm action is set before the first run, so the retry dialog, if shown, reruns
        // the same request.
        confirmDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    private void loadRuleData() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }
            }
        };

        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        // The retry dialog is created up front so that its confirm action can run this same query
        // again.
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The check happens on every run, including a retry confirmed from the dialog, so
                // nothing is queried once the screen is closing.
                if (activity != null && !activity.isFinishing()) {
                    showDialog(dialog);
                    final int result = RouterSettingsApi.queryHostsLimitTime();
                    dismissDialog(dialog);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (result == 0) {
                                // Both lists are read together after a successful query.
                                // hasDuplicateRule walks them in step, and initLayout needs
                                // usedSlots to choose a slot in add mode.
                                ruleList = RouterSettingsApi.getHostLimitTimeList(true);
                                //获取已被占用的ruleNumber列表
                                usedSlots = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1).getValidInfoList();
                                initLayout();
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else if (result == -1) {
                                confirmDialog.show();
                            } else {
                                MainApplication.showCustomDialog(activity, result);
                                ToastUtil.showErrorToast(R.string.status_wan_exception);
                            }
                        }
                    });
                }
            }
        };
        confirmDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Tapping either time row makes that time the target of the wheels.
     */
    private void bindStartEndClicks() {
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeTarget(START_TIME);
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeTarget(END_TIME);
            }
        });
    }

    @Override
    protected void onContentViewReady(View contentView) {
        startTimeValue = (TextView)findViewById(R.id.time_picker_dialog_start_time_value);
        endTimeValue = (TextView)findViewById(R.id.time_picker_dialog_end_time_value);

        startTimeLabel = (TextView) findViewById(R.id.time_picker_dialog_start_time_text);
        endTimeLabel = (TextView) findViewById(R.id.time_picker_dialog_end_time_text);
        hourPicker =(WheelPickerView)findViewById(R.id.wheelpicker_hour);
        minutePicker = (WheelPickerView)findViewById(R.id.wheelpicker_minute);
        startTimeLayout = (LinearLayout) findViewById(R.id.time_picker_dialog_start_time_layout);
        endTimeLayout = (LinearLayout) findViewById(R.id.time_picker_dialog_end_time_layout);
        weekDayPicker = (WeekDayPicker) findViewById(R.id.rule_setting_week_day_picker);
        ruleNameInput = (EditText) findViewById(R.id.rule_setting_time_name_tv);
        deleteButton = (TextView) findViewById(R.id.rule_setting_delete_tv);

    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_internet_time_rule_settings);
    }

    @Override
    protected void onSetupData() {
        // The wheel options are set here so later positioning by index has items to select. Start
        // and time target begin at their defaults before the mode-specific values below.
        selectedHour = "00";
        selectedMinute = "00";
        editingTarget = START_TIME;
        hourPicker.setData(hourOptions);
        minutePicker.setData(minuteOptions);
        // Add mode starts a fresh rule and keeps the host from the intent so it can be linked
        // after saving. Edit mode takes the rule number and entity from the intent, and their name
        // and weekday mask fill the inputs.
        editMode = getIntent().getBooleanExtra("editmode", false);
        if(!editMode) {
            ruleNumber = -1;
            ruleItem = new TimeLimitRuleItemEntity();
            ruleItem.setDefaultAllDay(1);
            weekDayPicker.setSelectMask(127);
            ruleNameInput.setText(getString(R.string.common_plan_one));
            hostInfo = (RouterHostInfoBean)getIntent().getSerializableExtra("host");
        } else {
            ruleNumber = getIntent().getIntExtra("number", -1);
            ruleItem = (TimeLimitRuleItemEntity)getIntent().getSerializableExtra("entity");
            ruleNameInput.setText(ruleItem.name);
            weekDayPicker.setSelectMask(ruleItem.getSelectMask());
        }
        // Until this query succeeds, ruleList is null, so hasDuplicateRule reports no duplicates.
        // In add mode ruleNumber also stays -1 until then.
        loadRuleData();
    }

    @Override
    protected void onSetupViews() {
        setupUi();
        // This runs after setupUi, so the start and end texts already hold "HH:MM" values for
        // selectTimeTarget to parse.
        selectTimeTarget(START_TIME);
    }

    /**
     * Called on the UI thread after a successful rule query. With no rules, the new rule takes
     * number 1. Otherwise findFreeRuleIndex picks the lowest free slot from 1 upward; for example,
     * usedSlots [1, 1, 0] gives 2.
     */
    public void initLayout() {
        if (editMode)
            return;

        ArrayList<TimeLimitRuleItemEntity> datas = ruleList;

        if ( (datas == null) || (datas != null && datas.size() == 0))
            ruleNumber = 1;
        else
            //获取一个最小未被占用的index
            ruleNumber = findFreeRuleIndex(usedSlots);
    }

    public void bindViews() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRuleSettingActivity.this.onBackPressed();
            }
        });

        bindStartEndClicks();

        hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView picker, Object data, int position) {
                // The new hour is combined with the current minute. Hour "08" with minute "15"
                // writes "08:15" into the targeted text view and the matching rule time.
                selectedHour = String.valueOf(data);
                if (editingTarget == START_TIME) {
                    startTimeValue.setText(selectedHour + ":" + selectedMinute);
                    ruleItem.setStartTime(startTimeValue.getText().toString());
                } else {
                    endTimeValue.setText(selectedHour + ":" + selectedMinute);
                    ruleItem.setEndTime(endTimeValue.getText().toString());
                }
            }
        });

        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView picker, Object data, int position) {

                // This mirrors the hour listener, so a change on either wheel keeps the targeted
                // text and the rule's time in step.
                selectedMinute = String.valueOf(data);
                if (editingTarget == START_TIME) {
                    startTimeValue.setText(selectedHour + ":" + selectedMinute);
                    ruleItem.setStartTime(startTimeValue.getText().toString());
                } else {
                    endTimeValue.setText(selectedHour + ":" + selectedMinute);
                    ruleItem.setEndTime(endTimeValue.getText().toString());
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRule();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weekdays and name are copied from the inputs only on save. The times are already
                // kept current by the wheel listeners.
                ruleItem.setWeekDays(weekDayPicker.getSelectMask());
                ruleItem.setName(ruleNameInput.getText().toString());
                // The checks run in order: time validity, then repeat validity, then duplicates.
                // Each failure stops the save and shows its own message.
                if (!ruleItem.isTimeRight()) {
                    ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_time);
                } else if (!ruleItem.isRepeatRight()) {
                    ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_repeat);
                } else {
                    if (hasDuplicateRule(ruleItem)) {
                        // A duplicate rule gets a one-button warning whose button only closes it,
                        // and nothing is sent to the router.
                        final WarningDialog warningDialog = new WarningDialog(context);
                        warningDialog.setTitleText(R.string.host_settings_internet_time_same_error);
                        warningDialog.setContentGravity(Gravity.CENTER);
                        warningDialog.setButtonMode(1);
                        warningDialog.getMiddleButton().setText(R.string.common_cancel);
                        warningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                            }});
                        warningDialog.show();
                    } else {
                        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.host_settings_ruler_repeat_add_doing));

                        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                showDialog(dialog);
                                int result;
                                // Edit mode updates the rule in its own slot. Add mode creates it
                                // at the slot chosen by initLayout.
                                if (editMode)
                                    result = RouterSettingsApi.setCloudLimitTimeRule(ruleItem, ruleNumber);
                                else
                                    result = RouterSettingsApi.addHostLimitTime(ruleItem, ruleNumber);

                                // Only a newly added rule for a known host is linked. Its name
                                // limit_time_N is appended to the host's comma-separated
                                // limit_time: with "limit_time_1,limit_time_3" and ruleNumber 2,
                                // the list becomes "limit_time_1,limit_time_3,limit_time_2".
                                if (result == 0 && !editMode && hostInfo != null) {
                                    String value = "limit_time_" + ruleNumber;
                                    if (hostInfo.limit_time == null || (hostInfo.limit_time != null && hostInfo.limit_time.equals("")))
                                        hostInfo.limit_time = value;
                                    else {
                                        // A host that already holds four or more entries is not
                                        // updated. By this point the rule has already been added
                                        // on the router. The early return skips the result
                                        // handling below, so the screen stays open.
                                        if (hostInfo.limit_time.split("\\,").length >= 4) {
                                            ToastUtil.showErrorToast(R.string.internet_time_limit_at_most);
                                            dismissDialog(dialog);
                                            return;
                                        }

                                        hostInfo.limit_time = hostInfo.limit_time + "," + value;
                                    }
                                    // The whole host record is written back, and only limit_time
                                    // differs from the values passed in through the intent.
                                    RouterSettingsApi.setHostInfo(hostInfo.lmac, hostInfo.blocked, hostInfo.hostname, hostInfo.up_limit, hostInfo.down_limit, hostInfo.limit_time, hostInfo.forbid_domain);
                                }
                                dismissDialog(dialog);

                                // Copied to a final local so the UI-thread runnable can read it.
                                final int outcome = result;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // As in deleteRule, -1 lets the user retry the whole save
                                        // through the confirm dialog, and other nonzero codes show
                                        // an error.
                                        if (outcome == 0) {
                                            ToastUtil.showToast(getString(editMode ? R.string.common_modify_success : R.string.common_add_success));

                                            finish();
                                        } else if (outcome == -1) {
                                            confirmDialog.show();
                                        } else {

                                            MainApplication.showCustomDialog(activity, outcome);
                                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(outcome));
                                        }
                                    }
                                });

                            }
                        };
                        confirmDialog.setConfirmAction(runnable);

                        SingleThreadPool.getExecutor().execute(runnable);

                    }


                }
            }
        });
    }

    /**
     * Sets the title and the save button text for the current mode, and fills the time texts that
     * selectTimeTarget later parses.
     */
    public void initTimeViews() {
        setTitleText(getString(editMode ? R.string.host_settings_internet_time_limit_edit_rule : R.string.host_settings_internet_time_limit_add_rule));
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        if (editMode) {
            // Edit mode sets the wheels to the stored start time, which must be in "HH:MM" form
            // for the split and parse to work.
            String[] timeSplits = ruleItem.getStartTime().split(":");
            selectedHour = timeSplits[0];
            selectedMinute = timeSplits[1];
            hourPicker.setSelectedItemPosition(Integer.parseInt(selectedHour));
            minutePicker.setSelectedItemPosition(Integer.parseInt(selectedMinute));
            startTimeValue.setText(ruleItem.getStartTime());
            endTimeValue.setText(ruleItem.getEndTime());
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            int hour;

            int minute;
            // Add mode starts at the current local time and ends at 23:59; at 14:05 the start text
            // becomes "14:05". Both strings are also written to ruleItem, so a save without
            // touching the wheels still has times.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            hourPicker.setSelectedItemPosition(hour);
            minutePicker.setSelectedItemPosition(minute);

            // The selected hour and minute are taken from the option lists rather than the raw
            // integers, so they keep the two-digit form: 9 becomes "09".
            selectedHour = hourOptions.get(hour);
            selectedMinute = minuteOptions.get(minute);
            startTimeValue.setText(selectedHour + ":" + selectedMinute);
            endTimeValue.setText("23:59");
            ruleItem.setStartTime(startTimeValue.getText().toString());
            ruleItem.setEndTime(endTimeValue.getText().toString());
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setupUi() {
        initTimeViews();
        bindViews();
    }
}
