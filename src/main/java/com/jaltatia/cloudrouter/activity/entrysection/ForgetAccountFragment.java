/*
 * Collects the account identifier for the first step of a password reset and asks the cloud
 * service to send a reset verification code. newInstance puts an optional prefilled identifier
 * into the arguments. onCreateView inflates the layout, reads that identifier and wires the input
 * field; whether the field is empty decides whether the finish view is enabled. The finish view or
 * the keyboard's next action calls submitAccount. It classifies the input, runs the request on the
 * single-thread pool and handles the result back on the UI thread. On success it notifies the
 * listener and moves the host activity to step 1.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class ForgetAccountFragment extends VisibleAwareFragment implements View.OnClickListener {

    /**
     * Optional; it is notified with the submitted identifier only when the request returns 0.
     */
    private OnAccountVerifiedListener listener;
    public static final String TAG = ForgetAccountFragment.class.getSimpleName();
    private static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";

    private View rootView;
    private TextView titleTv;
    private TextView finishTv;
    /**
     * Starts as the prefilled value from the arguments and is overwritten with the field text on
     * each submit, so the background request and the listener both see exactly what was submitted.
     */
    private String accountId;
    private TPCommonEditTextCombine accountEt;
    private int accountType; // 0表示邮箱登录，1表示手机号登录
    /**
     * Stores the identifier under EXTRA_ACCOUNT_ID; passing null is allowed, because
     * Bundle.getString with a default returns "" in readArguments when the key maps to null.
     */
    public static ForgetAccountFragment newInstance(String accountId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT_ID, accountId);

        ForgetAccountFragment f = new ForgetAccountFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Calls getArguments() without a null check, so the fragment must have been created through
     * newInstance.
     */
    private void readArguments(Bundle savedInstanceState) {
        accountId = getArguments().getString(EXTRA_ACCOUNT_ID, "");
    }

    private void initAccountInput() {
        accountEt = (TPCommonEditTextCombine)rootView.findViewById(R.id.account_forget_account_et);
        accountEt.initSecurityState();
        accountEt.getClearEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        accountEt.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // The keyboard NEXT action submits when the finish view is enabled, meaning the field is
        // not empty, and otherwise only hides the keyboard; returning true consumes it so focus
        // does not move on, while other actions get default handling.
        accountEt.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (finishTv.isEnabled()) {
                        submitAccount();
                    } else {
                        ViewUtils.hideSoftInput(getActivity(), accountEt.getClearEditText());
                    }
                    return true;
                }
                return false;
            }
        });

        // Registers the look for state 2, which submitAccount triggers when the server reports
        // -20201: the under-hint is hidden and the underline turns to the alert colour.
        accountEt.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                accountEt.getUnderHintTv().setVisibility(View.GONE);
                accountEt.getUnderLine().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_alert));
            }
        }, 2);
        
        // Keeps the finish view enabled exactly when the field holds text, which also gates the
        // keyboard NEXT path above.
        accountEt.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                finishTv.setEnabled(!accountEt.getText().isEmpty());
            }
        });

        accountEt.getClearEditText().setHint(getString(R.string.account_please_input_your_id));
        accountEt.getClearEditText().setHintTextColor(ContextCompat.getColor(getActivity(), R.color.account_edittext_hint));
        if (!accountId.equals("")) {
            accountEt.getClearEditText().setText(accountId);
            accountEt.getClearEditText().setSelection(accountId.length());
        }

        AppUtil.showSoftInputDelayed(accountEt.getClearEditText(), 300L);
    }

    private void initViews() {
        titleTv = (TextView)rootView.findViewById(R.id.account_forget_account_title_tv);
        finishTv = (TextView) rootView.findViewById(R.id.account_forget_account_finish_tv);
        EditText dummy = (EditText) rootView.findViewById(R.id.forget_account_focus_et);
        View scrollView = rootView.findViewById(R.id.account_forget_account_scrollview);
        View layout = rootView.findViewById(R.id.account_forget_account_layout);
        // onClick acts only on the finish view, so clicks on the title, scroll view and layout
        // reach it and are ignored there.
        ViewUtils.setClickListeners(this, new View[]{finishTv, titleTv, scrollView, layout});

        initAccountInput();
        // Sets the starting state from whatever text initAccountInput left, so an empty field
        // starts with the finish view disabled.
        finishTv.setEnabled(!accountEt.getText().isEmpty());
    }

    /**
     * Runs on the UI thread and reads and classifies the field before any network work, so
     * malformed input or a rejected local call stops early with a toast.
     */
    private void submitAccount() {
        // Moving focus onto the finish view takes it off the text field before the keyboard is
        // hidden.
        finishTv.setFocusable(true);
        finishTv.requestFocusFromTouch();
        ViewUtils.hideSoftInput(getActivity(), accountEt.getClearEditText());

        accountId = accountEt.getClearEditText().getText().toString();
        // The phone check runs first, so input matching both checks is sent as type 1; input
        // matching neither is reported as a nonexistent account without any request.
        if (CommonUtils.isPhoneNumber(accountId)) {
            accountType = 1;
        } else if (CommonUtils.isValidEmail(accountId)) {
            accountType = 0;
        } else {
            ToastUtil.showToast(getString(R.string.account_not_exist));
            return;
        }

        // A negative return from the router communication layer aborts the submit with the same
        // toast as unrecognised input.
        if (MainApplication.getRouterComm().setCloudStringValue("getResetPasswordVeriCode", "cloudUserName", accountId) < 0) {
            ToastUtil.showToast(getString(R.string.account_not_exist));
            return;
        }

        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(getActivity());
        // The same runnable is the confirm action of the two-button dialog, so confirming reruns
        // the whole request, loading dialog included.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });

                // This is a blocking call on the pool thread. The activity is fetched afterwards
                // because the fragment may have been detached while it ran, and the check is
                // repeated inside the posted runnable since detachment can also happen before that
                // runs.
                final int result = CloudApi.getResetPasswordVerifyCode(accountId, accountType);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // 0 means success, -1 opens the retry dialog, and any other code is shown
                        // as a toast plus the app's custom dialog for that code.
                        if (result == 0) {
                            if (listener != null) {
                                listener.onAccountVerified(accountId);
                            }
                            ((AccountForgetActivity)getActivity()).showStep(1);
                        } else if (result == -1) {
                            dialog.show();
                        } else {
                            // Only -20201 also marks the field with the state-2 alert look
                            // registered in initAccountInput.
                            if (result == -20201) { // 帐号错误
                                accountEt.notifyState(2, (Validator.ValidationResult) null);
                            }
                            Toast.makeText(getActivity(), CommonUtils.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                            MainApplication.showCustomDialog(getActivity(), result);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(r);
        // Submitting returns at once; every later UI change comes from the runnable posting back
        // to the UI thread.
        SingleThreadPool.getExecutor().execute(r);
    }

    public void setListener(OnAccountVerifiedListener listener) {
        this.listener = listener;
    }

    public interface OnAccountVerifiedListener {
        void onAccountVerified(String accountId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_forget_account_finish_tv) {
            submitAccount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up views in rootView and reads accountId, so inflation and readArguments
        // must come before it.
        rootView = inflater.inflate(R.layout.fragment_account_forget_account, container, false);
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
