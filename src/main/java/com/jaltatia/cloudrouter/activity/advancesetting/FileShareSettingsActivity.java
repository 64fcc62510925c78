/*
 * Shows and edits the router's file-sharing settings: an account switch with name and password, a
 * WAN access switch, and the list of mounted storage devices, each of which can be unmounted. On
 * setup, two handler messages start two queries on the shared executor. Each success posts back to
 * messageHandler, which reads the data through RouterSettingsApi on the main thread, bumps
 * loadStep and posts CHECK_DATA_LOADED; the views are filled only after both loads arrive. Saving
 * validates the fields and sends new security and FTP objects in one call, then updates the cached
 * config so later change checks compare against what was saved. A -1 result from a query or save
 * opens a login dialog that reruns the same task on confirm.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.FilessGetConfigFtp;
import com.jaltatia.cloudrouter.entity.FilessGetConfigSecurity;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.AlphanumericValidator;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onSetupViews reads the views found in onContentViewReady, and the handler cases started by
 * onSetupFinished use the list, adapter and timer created in onSetupViews.
 */
public class FileShareSettingsActivity extends TitleBarActivity {

    /**
     * Asks for confirmation before unmounting the device at the row index captured when the row
     * was bound. Only the right (confirm) button starts the unmount; the other button just closes
     * the dialog.
     */
    class UnmountClickListener implements View.OnClickListener {

        int unmountIndex;

        public UnmountClickListener(int index) {
            unmountIndex = index;
        }

        @Override
        public void onClick(View view) {
            WarningDialog filessUnmoutDialog = new WarningDialog(FileShareSettingsActivity.this);
            filessUnmoutDialog.setTitleText(R.string.setting_file_share_pop_tip);
            filessUnmoutDialog.getRightButton().setText(R.string.common_confirm);
            filessUnmoutDialog.getLeftButton().setText(R.string.common_cancel);
            filessUnmoutDialog.setCancelable(true);
            filessUnmoutDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                @Override
                public void onClick(View v) {
                    filessUnmoutDialog.dismiss();
                    if (v.getId() == filessUnmoutDialog.getRightButton().getId()) {
                        startUnmount();
                    }

                }
            });
            filessUnmoutDialog.show();
        }

        /**
         * The row index is copied into the activity so that HANDLE_UNMOUNT_SUCCESS removes this
         * same row. If the unmount call fails, the dialog is closed and the error is shown. The
         * 15-second timer below closes the dialog if no result arrives.
         */
        private void startUnmount() {
            // position holds the device index as a decimal string, which unmountDevice parses with
            // Integer.parseInt on the worker thread.
            String deviceIndex = deviceList.get(unmountIndex).position;
            long deviceMac = deviceList.get(unmountIndex).mac;
            unmountDevice(deviceIndex, deviceMac);
            FileShareSettingsActivity.this.unmountIndex = unmountIndex;

            // The progress dialog is made once and reused for later unmounts.
            if (loadingDialog == null) {
                loadingDialog = ProcessDialog.createWithWidth(FileShareSettingsActivity.this, false);
                loadingDialog.setMessage(R.string.filess_unmounting_device);
            }

            if (!loadingDialog.isShowing())
                loadingDialog.show();

            // Cancelling an earlier timeout keeps a stale 15-second task from closing the dialog
            // of this newer unmount.
            if (unmountTimeoutTask != null)
                unmountTimeoutTask.cancel();
            unmountTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // After a success or failure the dialog is already dismissed, so the isShowing
                    // check makes a late timeout do nothing. Otherwise it closes the dialog and
                    // reports the interrupted communication.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        ToastUtil.showErrorToast(R.string.filess_communicate_interrupt);
                    }
                }
            };
            timer.schedule(unmountTimeoutTask, 15000);
        }
    }

    /**
     * Rows come straight from the activity's deviceList field: the superclass is given no items,
     * and getCount and getView read deviceList. Callers therefore change that list and then call
     * notifyDataSetChanged.
     */
    class DeviceAdapter extends ArrayAdapter<String> {

        private int itemLayoutId;

        public DeviceAdapter(Context context, int resource, ArrayList<FilessGetDeviceSingleInfo> myObjects) {
            super(context, resource);
            itemLayoutId = resource;
        }

        @Override
        public int getCount() {
            return deviceList == null ? 0 : deviceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            View view = convertView;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(itemLayoutId, parent, false);
            }

            ImageView iconView = (ImageView) view.findViewById(R.id.iv_device_icon);
            TextView nameView = (TextView) view.findViewById(R.id.tv_device_name);
            TextView usageView = (TextView) view.findViewById(R.id.tv_device_storage);
            Button popButton = (Button) view.findViewById(R.id.btn_device_pop);

            FilessGetDeviceSingleInfo deviceSingleInfo = deviceList.get(position);
            if (deviceList != null && deviceList.size() > 0) {
                // Device names count from one. A position of "0" gives index 1, so a device whose
                // mac is 0 is named "USB1".
                int index = Integer.parseInt(deviceSingleInfo.position) + 1;

                String deviceName;
                if (deviceSingleInfo.mac == 0)
                    deviceName = "USB" + index;
                else {
                    // Otherwise the last four characters of the MAC tail are uppercased into the
                    // name; a tail ending in "a1b2" at position "0" yields "USB_A1B2_1".
                    String mac = AppUtil.getMacTail(deviceSingleInfo.mac);
                    String usbMac = mac.substring(mac.length() - 4, mac.length());
                    deviceName = "USB_" + usbMac.toUpperCase() + "_" + index;
                }

                nameView.setText(deviceName);
                usageView.setVisibility(View.GONE);
            }

            // A fresh listener is set on every bind, so a recycled row carries the index of the
            // device it now shows, and rebinding after a removal refreshes the indices.
            popButton.setOnClickListener(new UnmountClickListener(position));
            return view;
        }
    }

    /**
     * Message codes for messageHandler. LOAD_ACCOUNT_INFO also serves as the threshold in
     * CHECK_DATA_LOADED.
     */
    private final int LOAD_DEVICE_LIST = 0;
    private final int LOAD_ACCOUNT_INFO = 1;
    /**
     * Counts finished loads. The LOAD_ACCOUNT_INFO and UNMOUNT_DEVICE cases each add one, and
     * CHECK_DATA_LOADED resets it to 0 once it exceeds 1.
     */
    private int loadStep;
    private final int LOAD_SETTINGS = 2;
    private final int UNMOUNT_DEVICE = 3;
    private final int CHECK_DATA_LOADED = 4;
    private final int HANDLE_UNMOUNT_SUCCESS = 5;

    private LoadingView loadingView;

    private SlipButton anonymousSwitch;
    private SlipButton wanAccessSwitch;
    private TPCommonEditTextCombine accountInput;
    private TPCommonEditTextCombine passwordInput;
    private ListView deviceListView;
    private LinearLayout accountSettingsLayout;
    /**
     * Baseline switch states from the last load or save, compared against the live switches in
     * isSettingsChanged.
     */
    private boolean anonymousEnabled;
    private boolean wanAccessEnabled;

    private LinearLayout noDeviceLayout;

    private FilessGetConfigSecurity securityConfig;
    private FilessGetConfigFtp ftpConfig;
    /**
     * Shared by DeviceAdapter and the handler; the adapter keeps no copy of its own.
     */
    private ArrayList<FilessGetDeviceSingleInfo> deviceList;
    private DeviceAdapter deviceAdapter;
    private TextView deviceCountView;

    /**
     * Row that HANDLE_UNMOUNT_SUCCESS removes; set by UnmountClickListener.startUnmount.
     */
    private int unmountIndex;
    private ProcessDialog loadingDialog;
    /**
     * Created in onSetupViews and cancelled in onDestroy, so a pending unmount timeout does not
     * run after the activity is gone.
     */
    private Timer timer;
    private TimerTask unmountTimeoutTask;

    /**
     * Passed to showResultToast as isInputError. It is set only here, so the unmount success toast
     * shows the text it is given.
     */
    private boolean toastEnabled = true;
    private AlphanumericValidator inputValidator = new AlphanumericValidator();
    private Resources resources;

    /**
     * Returns null when the validator accepts the text and the length tip message otherwise.
     * Callers test the result with TextUtils.isEmpty.
     */
    private String validateInput(TPCommonEditTextCombine inputView) {
        String inputData = inputView.getText();
        return inputValidator.validate(inputData, false) ? null : getString(R.string.filess_input_length_tip);
    }

    /**
     * Besides returning the hint, this limits the account and password fields to 32 characters. A
     * view that is neither gets no filter and a null hint.
     */
    private String getInputHint(TPCommonEditTextCombine inputView) {
        String hint = null;
        if(inputView.getId() == accountInput.getId()){
            inputView.getClearEditText().setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32)});
            hint = getString(R.string.filess_access_account);
        }
        else if(inputView.getId() == passwordInput.getId()){
            inputView.getClearEditText().setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32)});
            hint = getString(R.string.filess_access_password);
        }
        return hint;
    }

    /**
     * Both inputs share this setup and branch on whether the view is accountInput. The account
     * field gets a plain title. The password field gets a show/hide icon and an emptied password,
     * and shows no under-line in the normal state. The id checks read both fields, so they must
     * already be found.
     */
    private void setupInputView(TPCommonEditTextCombine inputView) {
        if(inputView.getId() == accountInput.getId()){
            inputView.setTitleInput(getInputHint(inputView),true,0);
        }else{
            inputView.setTitleInput(getInputHint(inputView),false, R.drawable.device_add_password_show_off);
            inputView.setPasswordText((String)null,0);
        }
        inputView.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
        inputView.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(inputView.getUnderLine().getLayoutParams());
        layoutParams.height = AppUtil.dpToPx(0.5f);
        layoutParams.leftMargin = AppUtil.dpToPx(16);
        layoutParams.rightMargin =0;
        inputView.getUnderLine().setLayoutParams(layoutParams);
        inputView.getUnderLine().setBackgroundColor(ContextCompat.getColor(context,R.color.color_divider));
        inputView.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context,100);
        // state 0: normal
        inputView.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                // The normal state hides the hints and restores the default colours.
                inputView.getUnderHintTv().setVisibility(View.GONE);
                inputView.getPwdHintLayout().setVisibility(View.GONE);
                inputView.getLeftHintTv().setTextColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.black_80));
                inputView.getClearEditText().setTextColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.black_60));
                if(inputView.getId() == accountInput.getId()){
                    inputView.getUnderLine().setVisibility(View.VISIBLE);
                    inputView.getUnderLine().setBackgroundColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.color_divider));
                }
                else{
                    inputView.getUnderLine().setVisibility(View.GONE);
                }


            }
        }, 0);
        // state 1: focus
        inputView.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
            }
        }, 1);
        // state 2: error
        inputView.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                inputView.getPwdHintLayout().setVisibility(View.GONE);
                inputView.getUnderHintTv().setVisibility(View.VISIBLE);
                inputView.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
                inputView.getUnderHintTv().setTextColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.account_edittext_alert));
                // The error text is recomputed from the current input rather than taken from
                // result, so it matches what validateInput reports.
                inputView.getUnderHintTv().setText(validateInput(inputView));
                inputView.getUnderLine().setVisibility(View.VISIBLE);
                inputView.getUnderLine().setBackgroundColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.underline_edittext_underline_alert));
            }
        }, 2);
        inputView.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Revalidates on every edit. Valid account text returns the view to state 0. Valid
                // password text, while focused, shows a strength level from
                // CommonUtils.passwordStrength with bounds 1 and 10. Invalid text in either field
                // switches to error state 2.
                String error = validateInput(inputView);
                if (TextUtils.isEmpty(error)) {
                    if(inputView.getId() == accountInput.getId()){
                        inputView.notifyState(0,null);
                    }
                    else{
                        if(inputView.hasFocus()){
                            int strength = CommonUtils.passwordStrength(editable.toString(), 1, 10) ;
                            inputView.setPasswordSecurityView(strength);
                            inputView.getUnderLine().setVisibility(View.VISIBLE);
                            inputView.getUnderLine().setBackgroundColor(ContextCompat.getColor(FileShareSettingsActivity.this.context, R.color.color_divider));
                        }
                    }
                } else {
                    inputView.notifyState(2,null);
                }

            }
        });
        // The edit text's own validator reports a failure as a result with code -2 and the
        // message, and returns null when the input passes.
        inputView.getClearEditText().setValidator(new Validator() {
            @Override
            public Validator.ValidationResult validate(TPCommonEditText editText, String input) {
                String error = validateInput(inputView);
                if (!TextUtils.isEmpty(error)) {
                    return new Validator.ValidationResult(-2, error);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Runs on the shared single-thread executor. Only a result of 0 posts HANDLE_UNMOUNT_SUCCESS,
     * and any other result closes the unmount dialog and shows the error.
     */
    private void unmountDevice(final String index, final long mac) {
        Runnable unmountTask = new Runnable() {
            @Override
            public void run() {
                // Integer.parseInt throws if position is not a decimal number.
                int errorCode = RouterSettingsApi.unmountNasDevice(Integer.parseInt(index), mac);
                if (errorCode == 0) {
                    // Success is routed through messageHandler so that the list change happens on
                    // the main thread.
                    Message msg = new Message();
                    msg.what = HANDLE_UNMOUNT_SUCCESS;
                    messageHandler.sendMessage(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The timeout is cancelled so that its toast does not repeat the
                            // error.
                            if (unmountTimeoutTask != null)
                                unmountTimeoutTask.cancel();
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            MainApplication.showCustomDialog(activity, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    });
                }
            }
        };
        SingleThreadPool.getExecutor().execute(unmountTask);
    }

    /**
     * Created during construction without an explicit Looper, so it uses the constructing thread's
     * looper, which is the main thread for an activity. Each case touches views.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case CHECK_DATA_LOADED:
                    // the settings are shown once both loads have finished
                    if (loadStep > LOAD_ACCOUNT_INFO) {
                        // Resetting lets a later pair of loads be counted again.
                        loadStep = 0;
                        loadingView.stopLoading();
                        LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.filess_settings);
                        settingsLayout.setVisibility(View.VISIBLE);

                        // An anonymous value of "0" turns the switch on and shows the account
                        // fields, and any other value turns it off. Saving writes the same mapping
                        // back.
                        if (securityConfig.anonymous.equals("0")) {
                            accountSettingsLayout.setVisibility(View.VISIBLE);
                            anonymousSwitch.setTurnOn(true);
                            anonymousEnabled = true;
                        } else {
                            anonymousSwitch.setTurnOn(false);
                            anonymousEnabled = false;
                        }

                        // Stored credentials are filled in only when a username exists. An empty
                        // name leaves both fields as they are.
                        if (!securityConfig.username.equals("")) {
                            accountInput.setText(securityConfig.username);
                            passwordInput.setText(securityConfig.password);
                        }

                        if (ftpConfig.wanAccess == 1) {
                            wanAccessSwitch.setTurnOn(true);
                            wanAccessEnabled = true;
                        } else {
                            wanAccessSwitch.setTurnOn(false);
                            wanAccessEnabled = false;
                        }

                        if (deviceList.size() > 0) {
                            deviceListView.setVisibility(View.VISIBLE);
                            noDeviceLayout.setVisibility(View.GONE);
                        } else {
                            deviceListView.setVisibility(View.GONE);
                            noDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case LOAD_ACCOUNT_INFO:
                    // Reached only after queryFtpAndNasSecurity returned 0 in bindViews. Reads the
                    // security and FTP config on the main thread, then counts this load and asks
                    // whether both loads are done.
                    securityConfig = RouterSettingsApi.getNasSecurityConfig();
                    ftpConfig = RouterSettingsApi.getFtpConfig();
                    loadStep += 1;
                    Message nextMsg = new Message();
                    nextMsg.what = CHECK_DATA_LOADED;
                    messageHandler.sendMessage(nextMsg);
                    break;

                // Starts the security query in bindViews; the device list comes from initLayout
                // through LOAD_SETTINGS.
                case LOAD_DEVICE_LIST:
                    bindViews();
                    break;

                case LOAD_SETTINGS:
                    initLayout();
                    break;

                case UNMOUNT_DEVICE:
                    // Reached after queryNasMountInfo returned 0. Appends the mounted devices to
                    // deviceList, updates the count text and counts this load.
                    ArrayList<FilessGetDeviceSingleInfo> nasMountInfoList = RouterSettingsApi.getNasMountInfoList();

                    deviceList.addAll(nasMountInfoList);
                    deviceCountView.setText(String.format(getString(R.string.filess_storage_device_info), deviceList.size()));
                    loadStep += 1;
                    nextMsg = new Message();
                    nextMsg.what = CHECK_DATA_LOADED;
                    messageHandler.sendMessage(nextMsg);
                    break;

                // Runs after a 0 result from unmountNasDevice. The size check keeps remove from
                // running on an empty list. When the last row goes, the empty-state layout
                // replaces the list.
                case HANDLE_UNMOUNT_SUCCESS:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    if (deviceList.size() > 0) {
                        deviceList.remove(unmountIndex);
                        deviceAdapter.notifyDataSetChanged();
                        // With toastEnabled true, showResultToast just shows the given success
                        // text.
                        showResultToast(999998, toastEnabled, resources.getString(R.string.filess_unmount_success), null);
                        if(deviceList.size() ==0){
                            deviceListView.setVisibility(View.GONE);
                            noDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    deviceCountView.setText(String.format(getString(R.string.filess_storage_device_info), deviceList.size()));
                    break;
            }

            return false;
        }
    });


    /**
     * Queries the mounted storage devices on the executor. A result of 0 posts UNMOUNT_DEVICE. A
     * result of -1 shows a login dialog whose confirm reruns this same task. Any other code shows
     * the error. The checks on both threads stop the work once the activity is finishing.
     */
    private void initLayout() {
        SingleInstanceDialog loginDialog = ViewUtils.createTwoButtonDialog(this);

        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                final int code = RouterSettingsApi.queryNasMountInfo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) return;
                        if (code == 0) {
                            Message msg = new Message();
                            msg.what = UNMOUNT_DEVICE;
                            messageHandler.sendMessage(msg);
                        } else if (code == -1) {
                            loginDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, code);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(code));
                        }
                    }
                });
            }
        };
        loginDialog.setConfirmAction(checkTask);
        SingleThreadPool.getExecutor().execute(checkTask);
    }

    /**
     * Queries the FTP/NAS security data. A result of 0 continues to LOAD_ACCOUNT_INFO. As in
     * initLayout, -1 opens a login dialog whose confirm button runs this same query again.
     */
    private void bindViews() {
        SingleInstanceDialog loginDialog = ViewUtils.createTwoButtonDialog(this);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                final int errorCode = RouterSettingsApi.queryFtpAndNasSecurity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) return;
                        if (errorCode == 0) {
                            Message msg = new Message();
                            msg.what = LOAD_ACCOUNT_INFO;
                            messageHandler.sendMessage(msg);
                        } else if (errorCode == -1) {
                            loginDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        loginDialog.setConfirmAction(loadTask);
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Reports a change when either switch differs from its baseline. Name and password are
     * compared against securityConfig only when the stored flag anonymousEnabled is on. For
     * example, with the flag off and the switch still off, edited credentials count as no change.
     */
    private boolean isSettingsChanged() {
        if (anonymousEnabled != anonymousSwitch.getTurnOn())
            return true;

        if (wanAccessEnabled != wanAccessSwitch.getTurnOn())
            return true;

        if (anonymousEnabled) {
            if (!CommonUtils.equals(securityConfig.username, accountInput.getText()) || !CommonUtils.equals(securityConfig.password, passwordInput.getText()))
                return true;

        }
        return false;
    }


    /**
     * Called from the UI thread after a successful save. Shows the success dialog and finishes the
     * activity after 3000 ms.
     */
    private void showSaveSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RightResultDialog saveResultDialog = new RightResultDialog(context);
                saveResultDialog.getResultText().setText(R.string.action_result_right);
                saveResultDialog.showThenRun(3000, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * If isInputError is true, toastContent is shown and the method stops. Otherwise 999998 shows
     * defaultToast, 999999 shows nothing, and any other code shows the message CommonUtils maps it
     * to.
     */
    public void showResultToast(int errorCode, boolean isInputError, String toastContent, String defaultToast) {
        if (isInputError) {
            ToastUtil.showToast(toastContent);
            return;
        }

        if (errorCode == 999998) {
            ToastUtil.showToast(defaultToast);
        } else if (errorCode != 999999) {
            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
        }
    }

    /**
     * Looks up the views that the other setup hooks and handlers use.
     */
    @Override
    protected void onContentViewReady(View rootView) {
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_filess_settings_loading_action);
        anonymousSwitch = (SlipButton) findViewById(R.id.slid_btn_filess_open_close);
        wanAccessSwitch = (SlipButton) findViewById(R.id.slid_btn_filess_wan_access_open_close);
        accountInput = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_filess_settings_account);
        passwordInput = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_filess_settings_account_pwd);
        noDeviceLayout = (LinearLayout) findViewById(R.id.layout_filess_no_storage_device);
        deviceListView = (ListView) findViewById(R.id.filess_storage_device_show);
        accountSettingsLayout = (LinearLayout) findViewById(R.id.layout_filess_account_settings);
        deviceCountView = (TextView) findViewById(R.id.tv_file_share_found_devices);
    }

    /**
     * Posts the two load requests in order. Each handler case starts one query on the shared
     * executor, and the loading view stays up until CHECK_DATA_LOADED sees both loads.
     */
    @Override
    protected void onSetupFinished() {
        loadingView.startLoading(this);
        messageHandler.sendEmptyMessage(LOAD_DEVICE_LIST);
        messageHandler.sendEmptyMessage(LOAD_SETTINGS);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_file_share_settings);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending unmount timeout.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is ignored while the initial load is still running.
                if(loadingView.isLoading())
                    return;
                if (!isSettingsChanged()) {
                    ViewUtils.showTipDialog(FileShareSettingsActivity.this, R.string.filess_settings_not_change);
                    return;
                } else if (accountInput.getText().length() == 0 || passwordInput.getText().length() == 0 || accountInput.getText().equals("")
                        || passwordInput.getText().equals("")) {
                    // Empty fields block saving only when the account switch is on; with it off,
                    // the empty values are sent as they are.
                    if (anonymousSwitch.getTurnOn()) {
                        ToastUtil.showErrorToast(R.string.filess_empty_account_password);
                        return;
                    }
                }
                // The 32-character check applies only with the switch on, and it matches the
                // length filter set in getInputHint.
                if ((accountInput.getText().length() > 32 || passwordInput.getText().length() > 32) && anonymousSwitch.getTurnOn()) {
                    ToastUtil.showErrorToast(R.string.filess_too_long_account_password);
                    return;
                }

                if (anonymousSwitch.getTurnOn()) {
                    if (!TextUtils.isEmpty(validateInput(accountInput))) {
                        ToastUtil.showErrorToast(R.string.filess_error_account_password);
                        return;
                    }

                    if (!TextUtils.isEmpty(validateInput(passwordInput))) {
                        ToastUtil.showErrorToast(R.string.filess_error_account_password);
                        return;
                    }
                }

                FilessGetConfigSecurity newSecurity = new FilessGetConfigSecurity();
                // Switch on maps back to anonymous "0", as in CHECK_DATA_LOADED.
                newSecurity.anonymous = anonymousSwitch.getTurnOn() ? "0" : "1";
                newSecurity.username = accountInput.getText();
                newSecurity.password = passwordInput.getText();

                final FilessGetConfigFtp newFtpConfig = new FilessGetConfigFtp();
                newFtpConfig.wanAccess = wanAccessSwitch.getTurnOn() ? 1 : 0;
                // enable is copied from the loaded config, so only wanAccess changes.
                newFtpConfig.enable = ftpConfig.enable;

                SingleInstanceDialog loginDialog = ViewUtils.createTwoButtonDialog(activity);
                final ProcessDialog saveDialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.setting_wifi_save));
                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {

                        // The save dialog is shown from the worker thread through runOnUiThread,
                        // so a rerun from the login dialog shows it again.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveDialog.show();
                            }
                        });

                        final int code = RouterSettingsApi.setFtpAndNasSecurity(newSecurity, newFtpConfig);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                saveDialog.dismiss();
                                if (code == 0) {
                                    // Updating the baselines and the cached config makes
                                    // isSettingsChanged compare against what was just saved.
                                    anonymousEnabled = anonymousSwitch.getTurnOn();
                                    securityConfig.username = accountInput.getText();
                                    securityConfig.password = passwordInput.getText();
                                    wanAccessEnabled = wanAccessSwitch.getTurnOn();
                                    ftpConfig.wanAccess = wanAccessEnabled ? 1 : 0;

                                    showSaveSuccess();
                                } else if (code == -1) {
                                    // -1 opens the login dialog, and confirming reruns saveTask
                                    // with the same objects.
                                    loginDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(activity, code);
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(code));
                                }
                            }
                        });
                    }
                };
                loginDialog.setConfirmAction(saveTask);
                SingleThreadPool.getExecutor().execute(saveTask);
            }
        });

        // The listener only toggles the account fields; the switch state is read again when
        // saving.
        anonymousSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                LinearLayout settingsLayout = null;
                if (checkState) {
                    settingsLayout = (LinearLayout) findViewById(R.id.layout_filess_account_settings);
                    settingsLayout.setVisibility(View.VISIBLE);
                } else {
                    settingsLayout = (LinearLayout) findViewById(R.id.layout_filess_account_settings);
                    settingsLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onSetupViews() {
        // Relies on the views found in onContentViewReady. It creates the timer, the device list
        // and the adapter, which the handler cases started by onSetupFinished use, and starts
        // loadStep at 0.
        resources = getResources();
        timer = new Timer();
        setTitle(R.string.advanced_settings_file_share_setting);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
        setupInputView(accountInput);
        setupInputView(passwordInput);
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, R.layout.item_fileshare_device, deviceList);
        deviceListView.setAdapter(deviceAdapter);

        deviceCountView.setText(String.format(getString(R.string.filess_storage_device_info), deviceList.size()));
        loadStep = 0;
    }
}
