/*
 * Fragment that collects a verification code sent to an email or phone account, submits it to the
 * cloud API once every digit is entered, and offers a resend that is locked for 60 seconds. The
 * static lastSendTime, in epoch seconds, is shared by all instances: newInstance and a successful
 * resend set it, onDestroy clears it to 0, and countdownTask reads it once a second on the
 * main-thread handler to update the resend link. Both network calls run on SingleThreadPool and
 * hand their result back through runOnUiThread. A result of -1 shows a two-button dialog whose
 * confirm action is the same task; other non-zero codes show a toast and a custom dialog.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.VisibleAwareFragment;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

public class AccountVerifyCodeFragment extends VisibleAwareFragment implements View.OnClickListener {

    /**
     * Epoch seconds of the last code send, with 0 meaning none; being static, it outlives any
     * single fragment instance until onDestroy resets it.
     */
    public static long      lastSendTime = 0;
    public static String    TAG          = AccountVerifyCodeFragment.class.getSimpleName();
    private   boolean       hasError;
    private   TextView      tipsText;
    private   VerifyCodeListener verifyListener;
    private AccountVerifyCodeView verifyCodeView;
    private TextView alertText;
    private TextView sendAgainText;
    private TextView receiveHintText;
    private String accountId;
    private boolean paused;
    private String inputCode;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 1000 ms while the last send is at most 60 s old. Example: sent at
     * 1000 and now is 1042, so duration is 42 and the link shows 18; at 1061 duration is 61, the
     * else branch runs and the link is re-enabled.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis()/1000;
            long duration = now - lastSendTime;
            LogUtil.verboseWithTag(TAG, "duration=" + duration);
            if (lastSendTime != 0 && duration <= 60) {
                // The hint about not receiving the code appears only for email accounts and only
                // during the countdown.
                if (CommonUtils.isValidEmail(accountId)) {
                    receiveHintText.setVisibility(View.VISIBLE);
                } else {
                    receiveHintText.setVisibility(View.GONE);
                }
                // Disabling the link during the countdown keeps onClick from reaching resendCode
                // before 60 s have passed.
                sendAgainText.setEnabled(false);
                sendAgainText.setText(String.format(getString(R.string
                        .account_send_again_countdown), 60 - duration));
                sendAgainText.setTextColor(getResources().getColor(R.color.text_black_54));
                handler.postDelayed(this, 1000);
            } else {
                receiveHintText.setVisibility(View.GONE);
                sendAgainText.setText(getString(R.string.account_send_again));
                sendAgainText.setEnabled(true);
                sendAgainText.setTextColor(getResources().getColor(R.color.text_blue_dark_87));
                // Drops any other queued copies, since initViews, onResume and a successful resend
                // each post this task and more than one chain can be pending.
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Stores the account under "EXTRA_ACCOUNT_ID" and stamps the send time as now, so the
     * countdown is already running when the view is created.
     */
    public static AccountVerifyCodeFragment newInstance(String accountId) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ACCOUNT_ID", accountId);
        AccountVerifyCodeFragment fragment = new AccountVerifyCodeFragment();
        fragment.setArguments(bundle);
        lastSendTime = System.currentTimeMillis() / 1000;
        return fragment;
    }

    /**
     * Needs readArguments to have run first, because the tip text and the email check both use
     * accountId. Editing or backspacing in the code view hides the alert, and a complete code
     * triggers submitCode.
     */
    private void initViews(View view){
        tipsText = (TextView)view.findViewById(R.id.account_register_verifytips_tv);
        verifyCodeView = (AccountVerifyCodeView)view.findViewById(R.id.account_register_verifycode);
        alertText = (TextView)view.findViewById(R.id.account_register_veirfycode_alert_tv);
        sendAgainText = (TextView)view.findViewById(R.id.account_register_sendagain_tv);
        sendAgainText.setOnClickListener(this);
        receiveHintText = (TextView)view.findViewById(R.id.account_email_veri_code_failed_receive_hint_tv);
        handler.post(countdownTask);
        String type = CommonUtils.isValidEmail(accountId) ? getString
                (R.string.common_mail) : getString(R.string.common_short_letter);
        tipsText.setText(getString(R.string.account_send_vericode_tips_head) + " " + accountId + " "+
                getString(R.string.account_send_vericode_tips_tail, type));
        verifyCodeView.setInputListener(new AccountVerifyCodeView.VerifyCodeListener() {
            @Override
            public void onCodeChanged() {
                hideAlert();
            }

            @Override
            public void onCodeComplete() {
                submitCode();
            }

            @Override
            public void onBackspaceEmpty() {
                hideAlert();
            }
        });
        verifyCodeView.showKeyboard(getActivity());
    }

    private void hideAlert(){
        alertText.setText("");
        alertText.setVisibility(View.GONE);
    }


    /**
     * Returns the host only when it is an AccountRegisterActivity; otherwise returns null, which
     * callers treat as "skip".
     */
    private AccountRegisterActivity getRegisterActivity(){
        if (getActivity() instanceof AccountRegisterActivity) {
            final AccountRegisterActivity activity = (AccountRegisterActivity)getActivity();
            return activity;
        }
        return null;
    }

    /**
     * A missing key yields an empty string; getArguments must be non-null, as it is for instances
     * built by newInstance.
     */
    private void readArguments() {
        this.accountId = getArguments().getString("EXTRA_ACCOUNT_ID", "");
    }

    /**
     * Does nothing outside AccountRegisterActivity. The step from activity.getStep() is passed
     * unchanged to the resend call.
     */
    private void resendCode(){
        final AccountRegisterActivity activity = getRegisterActivity();
        if (activity == null) {
            return;
        }
        final int step = activity.getStep();
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(getActivity());
        // Runs on the worker thread: the loading dialog is shown through the UI thread, and then
        // the blocking API call is made.
        final Runnable resendTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                final int result = CloudApi.getRegVerifyCode(accountId, step);
                // The activity is fetched again after the blocking call because the fragment may
                // have detached meanwhile; if so, the task returns without touching the UI.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // On success, clears hasError, restarts the 60 s countdown from now and
                        // rewrites the tip text.
                        if (result == 0) {
                            hasError = false;
                            lastSendTime = System.currentTimeMillis() / 1000;
                            handler.post(countdownTask);
                            final String type = CommonUtils.isValidEmail
                                    (accountId) ? getString(R.string.common_mail) :
                                    getString(R.string.common_short_letter);
                            tipsText.setText(getString(R.string.account_send_vericode_tips_head) + " "
                                   + accountId + " " + getString(R.string.account_send_vericode_tips_tail, type));
                        } else if(result == -1) {
                            confirmDialog.show();
                        } else {
                            Toast.makeText(getActivity(), CommonUtils.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                            MainApplication.showCustomDialog(getActivity(), result);
                        }
                    }
                });
            }
        };
        // The confirm action is the same runnable, so confirming repeats the whole request,
        // including its loading dialog.
        confirmDialog.setConfirmAction(resendTask);
        SingleThreadPool.getExecutor().execute(resendTask);
    }

    /**
     * The typed code is captured before the task starts, so the API call and the listener both see
     * the same string.
     */
    private void submitCode(){
        inputCode = verifyCodeView.getInputString();
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(getActivity());
        final Runnable verifyTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                final int result = CloudApi.checkRegVerifyCode(accountId, inputCode);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // On success, the listener gets the verified code and the register
                        // activity then moves to tab 2.
                        if(result == 0){
                            if (verifyListener != null) {
                                verifyListener.onCodeVerified(inputCode);
                            }
                            ((AccountRegisterActivity)getActivity()).switchTab(2);
                        } else if(result == -1){
                            dialog.show();
                        } else {
                            // Other error codes are also passed to the register activity's
                            // onTimeElapsed when that activity is the host.
                            final AccountRegisterActivity activity = getRegisterActivity();
                            if (activity != null) {
                                activity.onTimeElapsed(result);
                            }
                            Toast.makeText(getActivity(), CommonUtils.getErrorMessage(result), Toast
                                    .LENGTH_SHORT).show();
                            MainApplication.showCustomDialog(getActivity(), result);
                        }
                    }
                });
            }
        };
        // As with resend, confirming the -1 dialog reruns the whole verification with the same
        // captured code.
        dialog.setConfirmAction(verifyTask);
        SingleThreadPool.getExecutor().execute(verifyTask);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    public void setVerifyListener(VerifyCodeListener listener){
        verifyListener = listener;
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.account_register_sendagain_tv:
                resendCode();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_account_register_verify, container, false);
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared timer so that onResume of a later instance does not restart a stale
        // countdown.
        lastSendTime = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the per-second updates while paused; onResume posts the task again if a send time
        // is recorded.
        handler.removeCallbacks(countdownTask);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastSendTime > 0) {
            handler.post(countdownTask);
        }
        if (paused) {
            paused = false;
        }
    }

    /**
     * Callback fired on the UI thread with the code that the server accepted.
     */
    public interface VerifyCodeListener{
        void onCodeVerified(String code);
    }
}
