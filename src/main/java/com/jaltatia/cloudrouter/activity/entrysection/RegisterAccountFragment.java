/*
 * Runs the first step of account registration: the user enters a mobile number or an email, ticks
 * the agreement box, and asks the cloud for a registration verification code. onCreateView reads
 * the prefilled account id and wires the views, and updateRegisterMode paints the phone or email
 * variant that phoneMode selects. toggleRegisterMode flips that flag and reports it to the host
 * activity as the step. submitRegister checks the input locally and through the router comm layer,
 * then runs the cloud request on SingleThreadPool and posts the outcome back to the UI thread. On
 * success the listener receives the account id and the host AccountRegisterActivity switches to
 * tab 1.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.VisibleAwareFragment;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;

/**
 * Fragment of setting account
 */
public class RegisterAccountFragment extends VisibleAwareFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    public static final String TAG = RegisterAccountFragment.class.getSimpleName();

    private View rootView;

    private TextView titleView;  //Register mode title. Mobile number id/Email id.
    private TextView registerTextView;
    private TextView switchText;
    private TextView agreementText;
    private ImageView switchIcon;
    private TPCommonEditTextCombine accountInput;
    private View switchLayout;
    private CheckBox agreeCheckBox;
    /**
     * Holds the prefilled value from the arguments until a submit, then is overwritten with the
     * field text. The background task and the listener read this field, not the input view.
     */
    private String accountId;
    /**
     * Set just before the cloud request: 1 in phone mode, 0 in email mode, the same mapping used
     * for the host's step.
     */
    private int accountType;

    /**
     * Mirrors the agreement checkbox. The register button is enabled only when this is true and
     * the field is not empty.
     */
    private boolean agreed;
    /**
     * Starts true in readArguments, and only toggleRegisterMode changes it afterwards.
     */
    private boolean phoneMode; // switch between mobile/email register mode

    /**
     * Optional callback. A successful code request checks it for null before reporting.
     */
    private AccountRegisterListener listener;

    /**
     * Always starts in phone mode, so the host is told step 1. A missing EXTRA_ACCOUNT_ID falls
     * back to the given default, so accountId is never null for the equals check in
     * initAccountInput.
     */
    private void readArguments(){
        phoneMode = true;
        if (getRegisterActivity() != null) {
            getRegisterActivity().setStep(phoneMode ? 1 : 0);
        }
        accountId = getArguments().getString("EXTRA_ACCOUNT_ID", "");
    }

    /**
     * Returns the host only when it is an AccountRegisterActivity, and null otherwise, including
     * when the fragment is detached. Step updates are then simply skipped.
     */
    private AccountRegisterActivity getRegisterActivity(){
        if (getActivity() instanceof AccountRegisterActivity) {
            return (AccountRegisterActivity) getActivity();
        }
        return null;
    }

    private void initAccountInput() {
        accountInput = (TPCommonEditTextCombine) rootView.findViewById(R.id.account_register_account_et);
        // Picks the phone or mail icon set from the mode at creation time. Later mode changes
        // repaint the icon through updateRegisterMode and the state callbacks.
        accountInput.setStateIcons(phoneMode ? R.drawable.common_phone_nor : R.drawable.common_msg_nor,
                phoneMode ? R.drawable.common_phone_act : R.drawable.common_msg_act,
                phoneMode ? R.drawable.common_phone_err : R.drawable.common_msg_err,
                0);
        accountInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next key submits directly when the register button is enabled,
                // and it consumes the event either way. Other actions return false, so default
                // handling continues.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    ViewUtils.hideSoftInput(getActivity(), accountInput.getClearEditText());
                    if(registerTextView.isEnabled()) {
                        submitRegister();
                    }
                    return true;
                }
                return false;
            }
        });
        // State 0 callback: restores the normal underline colour and icon, and hides the
        // under-hint through resetInputStyle. The underline and icon lines that follow set the
        // same values again.
        accountInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                resetInputStyle();
                accountInput.getUnderLine().setBackgroundColor(
                        ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_normal));
                accountInput.getLeftHintIv().setImageResource(phoneMode ? R.drawable.common_phone_nor : R.drawable.common_msg_nor);
            }
        }, 0);
        // State 2 callback: alert underline and error icon, plus the validator message when a
        // result is supplied.
        accountInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                accountInput.getUnderHintTv().setVisibility(View.GONE);
                accountInput.getUnderLine().setBackgroundColor(
                        ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_alert));
                if (result != null) {
                    accountInput.showError(result.message, R.color.white);
                }
                accountInput.getLeftHintIv().setImageResource(phoneMode ? R.drawable.common_phone_err : R.drawable.common_msg_err);
            }
        }, 2);
        // State 1 callback: focus underline colour and active icon. As in the other callbacks, the
        // icon is chosen from phoneMode when the state is applied, so it follows mode switches.
        accountInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                accountInput.getUnderHintTv().setVisibility(View.GONE);
                accountInput.getUnderLine().setBackgroundColor(
                        getResources().getColor(R.color.underline_edittext_underline_focus));
                accountInput.getLeftHintIv().setImageResource(phoneMode ? R.drawable.common_phone_act : R.drawable.common_msg_act);
            }
        }, 1);
        // Re-evaluates the register button after every edit, so clearing the field disables it
        // even when the box is ticked.
        accountInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                registerTextView.setEnabled(agreed && !accountInput.getText().isEmpty());
            }
        });
        // Prefills a given account id with the cursor at its end. This fires the text listener
        // while agreed is still false, so the button stays disabled.
        if (!accountId.equals("")) {
            accountInput.getClearEditText().setText(accountId);
            accountInput.getClearEditText().setSelection(accountId.length());
        }
        AppUtil.showSoftInputDelayed(accountInput.getClearEditText(), 300L);
    }

    private void resetInputStyle() {
        accountInput.getUnderHintTv().setVisibility(View.GONE);
        accountInput.getUnderLine().setBackgroundColor(
                ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_normal));
        accountInput.getLeftHintIv().setImageResource(
                phoneMode ? R.drawable.common_phone_nor : R.drawable.common_msg_nor);
    }

    /**
     * Stores the id under the key readArguments reads back. A null id is read back as the default
     * there.
     */
    public static RegisterAccountFragment newInstance(String accountId) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ACCOUNT_ID", accountId);
        RegisterAccountFragment fragment = new RegisterAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initAccountInput must run after registerTextView is found, because its text listener and
     * editor action both use that view.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.account_register_account_title_tv);
        registerTextView = (TextView) rootView.findViewById(R.id.account_register_register_tv);
        agreementText = (TextView) rootView.findViewById(R.id.account_register_agreement_tv);
        switchLayout = (View) rootView.findViewById(R.id.account_register_switch_layout);
        switchIcon = (ImageView) rootView.findViewById(R.id.account_register_switch_iv);
        switchText = (TextView) rootView.findViewById(R.id.account_register_switch_tv);
        initAccountInput();
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.account_register_checkbox);

        // Taps on the account layout and the scroll view reach onClick but match no case there.
        // The checkbox is handled by onCheckedChanged instead.
        ViewUtils.setClickListeners(this, new View[]{registerTextView, switchLayout, agreeCheckBox,
                agreementText, rootView.findViewById(R.id.account_register_account_layout),
                rootView.findViewById(R.id.account_register_account_scrollview)});

        // The box is cleared and agreed is set by hand before the listener is attached, so this
        // start state never goes through onCheckedChanged. The button therefore starts disabled.
        agreeCheckBox.setChecked(false);
        agreed = false;
        agreeCheckBox.setOnCheckedChangeListener(this);
        registerTextView.setEnabled(agreeCheckBox.isChecked() && !accountInput.getText().isEmpty());
        updateRegisterMode();
    }

    /**
     * The left icon shows the active variant only if the field holds focus. The input is left as
     * it is, so an account id given to the fragment stays in the field.
     */
    private void updateRegisterMode() {
        if (phoneMode) {
            titleView.setText(getString(R.string.account_mobile_register_id));
            switchIcon.setImageResource(R.drawable.common_msg_nor);
            switchText.setText(getString(R.string.account_email_register));
            accountInput.getClearEditText().setHint(getString(R.string.account_phone_register_edittext_hint));
            accountInput.getLeftHintIv().setImageResource(
                    accountInput.getClearEditText().hasFocus() ? R.drawable.common_phone_act : R.drawable.common_phone_nor);
        } else {
            titleView.setText(getString(R.string.account_email_register_id));
            switchIcon.setImageResource(R.drawable.common_phone_nor);
            switchText.setText(getString(R.string.account_mobile_register));
            accountInput.getClearEditText().setHint(getString(R.string.account_email_register_edittext_hint));
            accountInput.getLeftHintIv().setImageResource(
                    accountInput.getClearEditText().hasFocus() ? R.drawable.common_msg_act : R.drawable.common_msg_nor);
        }
    }

    /**
     * Example: from phone mode this switches to email, reports step 0, refocuses the field,
     * unticks the agreement box and repaints the title, switch text, hint and icon. If the box was
     * ticked, unticking goes through onCheckedChanged, which also clears agreed.
     */
    private void toggleRegisterMode() {
        phoneMode = !phoneMode;
        if (getRegisterActivity() != null) {
            getRegisterActivity().setStep(phoneMode ? 1 : 0);
        }
        accountInput.getClearEditText().requestFocus();
        agreeCheckBox.setChecked(false);
        registerTextView.setEnabled(agreeCheckBox.isChecked() && !accountInput.getText().isEmpty());
        // Switching mode always empties the input.
        accountInput.setText("");
        updateRegisterMode();
    }

    /**
     * Pulls focus onto the register button and hides the keyboard, then validates the text for the
     * current mode. The router comm layer must then accept it as cloudUserName. Any failure shows
     * the mode's error toast and stops before a network call.
     */
    private void submitRegister() {
        registerTextView.setFocusable(true);
        registerTextView.requestFocusFromTouch();
        ViewUtils.hideSoftInput(getActivity(), accountInput.getClearEditText());
        accountId = accountInput.getText();
        if (phoneMode) {
            if (!CommonUtils.isPhoneNumber(accountId)) {
                ToastUtil.showToast(R.string.account_phone_register_error_toast);
                return;
            }
        } else {
            if(!CommonUtils.isValidEmail(accountId)) {
                ToastUtil.showToast(R.string.account_email_register_error_toast);
                return;
            }
        }
        // A negative return from setCloudStringValue counts as a rejection of the account name.
        if (MainApplication.getRouterComm()
                .setCloudStringValue("getRegVeriCode", "cloudUserName", accountId) < 0) {
            if (phoneMode) {
                ToastUtil.showToast(R.string.account_phone_register_error_toast);
            } else {
                ToastUtil.showToast(R.string.account_email_register_error_toast);
            }
            return;
        }

        if (phoneMode) {
            accountType = 1;
        } else {
            accountType = 0;
        }
        // The loading dialog is created here but shown from the worker through runOnUiThread. The
        // two-button dialog is shown only for result -1.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(getActivity(), null);
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(getActivity());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // Blocking cloud request on the executor thread. If the activity is gone when it
                // returns, the outcome is dropped without touching the UI.
                final int result = CloudApi.getRegVerifyCode(accountId, accountType);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // 0 hands the account id to the listener and moves the host to tab 1. -1
                        // opens the two-button dialog, and -20201 shows the mode's format error
                        // toast. -20603 shows the mode's already-registered message. Any other
                        // code shows the generic error text for that code and the application's
                        // custom dialog.
                        if (result == 0) {
                            if (listener != null) {
                                listener.onAccountRegistered(accountId);
                            }
                            ((AccountRegisterActivity)getActivity()).switchTab(1);
                        } else if(result == -1) {
                            errorDialog.show();
                        } else if (result == -20201) {
                            ToastUtil.showToast(
                                    phoneMode ? R.string.account_phone_register_error_toast : R.string.account_email_register_error_toast);
                        } else if (result == -20603) {
                            ToastUtil.showToast(
                                    phoneMode ? getString(R.string.account_phone_has_register) : getString(R.string.account_email_has_register));
                        } else {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                            MainApplication.showCustomDialog(getActivity(),result);
                        }
                    }
                });
            }
        };
        // The error dialog's confirm action reruns this same task, so a retry repeats the request
        // with the same accountId and accountType.
        errorDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    private void openUserAgreement(){
        startActivity(new Intent(getActivity(), UserAgreementActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_register_account, container, false);
        super.onCreate(savedInstanceState);
        readArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(AccountRegisterListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps agreed and the register button in step with the agreement box. The button also needs
     * non-empty text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.account_register_checkbox:
                registerTextView.setEnabled(isChecked && !accountInput.getText().isEmpty());
                agreed = isChecked;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_register_register_tv:
                submitRegister();
                break;
            case R.id.account_register_switch_layout:
                toggleRegisterMode();
                break;
            case R.id.account_register_agreement_tv:
                openUserAgreement();
                break;
        }
    }

    /**
     * Called after a successful verification code request, with the account id that was sent.
     */
    public interface AccountRegisterListener {
        void onAccountRegistered(String account);
    }
}
