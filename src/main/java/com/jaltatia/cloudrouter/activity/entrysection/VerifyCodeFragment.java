/*
 * Shows the step where the user enters a reset code sent to their email or phone, checks it
 * against the cloud, and runs the countdown that gates resending. A complete code in
 * AccountVerifyCodeView triggers verifyCode, which calls CloudApi on SingleThreadPool and, on
 * success, notifies the listener and moves AccountForgetActivity to step 2. The resend link calls
 * sendVerifyCode, which requests a new code and restarts the countdown. The static lastSendTime,
 * in seconds, is shared by all instances: newInstance and successful resends set it, onDestroy
 * clears it, and countdownTask and onResume read it.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.VisibleAwareFragment;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

public class VerifyCodeFragment extends VisibleAwareFragment implements View.OnClickListener {

    public static final String TAG = VerifyCodeFragment.class.getSimpleName();
    private VerifyCodeListener listener;
    /**
     * Bound to the main looper, so countdownTask's once-per-second view updates run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String accountId;
    /**
     * Epoch seconds of the last send. A value of 0 means no countdown is pending. Being static, it
     * is shared across instances until onDestroy resets it.
     */
    public static long lastSendTime;
    /**
     * Captured on the main thread before the worker task runs, and handed to the listener on
     * success.
     */
    private String inputCode;
    /**
     * Set by sendVerifyCode: 1 for a phone number, 0 for an email. Otherwise it keeps its previous
     * value.
     */
    private int codeType;
    private AccountVerifyCodeView verifyCodeView;
    private TextView alertText;
    private TextView sendAgainText;
    private TextView tipsText;
    private TextView failedReceiveHintText;

    /**
     * Sets lastSendTime to now, treating creation as the first send. The resend link therefore
     * starts locked for 60 seconds.
     */
    public static VerifyCodeFragment newInstance(String accountId) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ACCOUNT_ID", accountId);
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(bundle);

        lastSendTime = System.currentTimeMillis() / 1000;
        return fragment;
    }

    private void readArguments(Bundle savedInstanceState) {
        accountId = getArguments().getString("EXTRA_ACCOUNT_ID", "");
    }

    private void initViews(View rootView) {
        tipsText = (TextView) rootView.findViewById(R.id.account_forget_verifytips_tv);
        verifyCodeView = (AccountVerifyCodeView) rootView.findViewById(R.id.account_forget_verifycode);
        alertText = (TextView) rootView.findViewById(R.id.account_forget_veirfycode_alert_tv);
        sendAgainText = (TextView) rootView.findViewById(R.id.account_forget_sendagain_tv);
        failedReceiveHintText = (TextView) rootView.findViewById(R.id.account_email_veri_code_failed_receive_hint_tv);
        sendAgainText.setOnClickListener(this);

        // Starts the countdown at once, based on the lastSendTime that newInstance set.
        handler.post(countdownTask);

        // Email accounts get the mail wording. Any other accountId, including a phone number, gets
        // the short-letter wording.
        String type = getString(CommonUtils.isValidEmail(accountId) ? R.string.common_mail : R.string.common_short_letter);
        tipsText.setText(getString(R.string.account_send_vericode_tips_head)
                + " " + accountId + " " + getString(R.string.account_send_vericode_tips_tail, type));

        // Any edit, or a backspace on an empty box, clears the alert. A full code starts
        // verification immediately.
        verifyCodeView.setInputListener(new AccountVerifyCodeView.VerifyCodeListener() {

            @Override
            public void onCodeComplete() {
                verifyCode();
            }

            @Override
            public void onCodeChanged() {
                hideAlert();
            }

            @Override
            public void onBackspaceEmpty() {
                hideAlert();
            }
        });
        verifyCodeView.showKeyboard(getActivity());
    }

    private void hideAlert() {
        alertText.setText("");
        alertText.setVisibility(View.GONE);
    }

    /**
     * Requests a new reset code. Result 0 restarts the countdown from now and refreshes the tip.
     * Result -1 opens a retry dialog. Any other code shows a toast and the app's custom dialog.
     */
    private void sendVerifyCode() {
        if (CommonUtils.isPhoneNumber(accountId)) {
            codeType = 1;
        } else if (CommonUtils.isValidEmail(accountId)) {
            codeType = 0;
        }

        final ProcessDialog dialog = ViewUtils.showLoadingDialog(getActivity(), null);
        // Created before the task so the task can be set as its confirm action. A retry then
        // repeats the same request with the same dialogs.
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(getActivity());
        Runnable sendTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });

                // Blocks on the executor thread. The activity is checked after the call because
                // the fragment may have detached meanwhile, in which case the result is dropped.
                final int result = CloudApi.getResetPasswordVerifyCode(accountId, codeType);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            lastSendTime = System.currentTimeMillis() / 1000;
                            // Resend is enabled only after the previous countdown chain has
                            // removed itself, so this starts a single new chain.
                            handler.post(countdownTask);
                            String type = getString(
                                    CommonUtils.isValidEmail(accountId) ?
                                            R.string.common_mail : R.string.common_short_letter);
                            tipsText.setText(getString(R.string.account_send_vericode_tips_head)
                                    + " " + accountId + " "
                                    + getString(R.string.account_send_vericode_tips_tail, type));

                        } else if (result == -1) {
                            retryDialog.show();
                        } else {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                            MainApplication.showCustomDialog(getActivity(), result);
                        }
                    }
                });
            }
        };
        retryDialog.setConfirmAction(sendTask);
        SingleThreadPool.getExecutor().execute(sendTask);
    }

    /**
     * Hides the keyboard, snapshots the typed code and checks it on the worker thread. On 0, the
     * listener gets the code and the host is cast to AccountForgetActivity to show step 2, so this
     * fragment must be hosted by that activity. -1 opens a retry dialog that repeats the same
     * check. Any other code shows a toast and the custom dialog.
     */
    private void verifyCode() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

        inputCode = verifyCodeView.getInputString();
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(getActivity(), null);
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(getActivity());
        Runnable verifyTask = new Runnable() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });

                final int result = CloudApi.checkResetPasswordVerifyCode(accountId, inputCode);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        if (result == 0) {
                            if (listener != null) {
                                listener.onCodeVerified(inputCode);
                            }
                            ((AccountForgetActivity) getActivity()).showStep(2);
                        } else if (result == -1) {
                            retryDialog.show();
                        } else {
                            Toast.makeText(getActivity(),
                                    CommonUtils.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                            MainApplication.showCustomDialog(getActivity(), result);
                        }
                    }
                });
            }
        };
        retryDialog.setConfirmAction(verifyTask);
        SingleThreadPool.getExecutor().execute(verifyTask);
    }

    /**
     * @param listener
     * @description 设置验证成功回调
     */
    public void setVerifyListener(VerifyCodeListener listener) {
        // May stay null. verifyCode then skips the callback but still advances the host to step 2.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_sendagain_tv: {
                sendVerifyCode();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_forget_verify, container, false);
        readArguments(savedInstanceState);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared send time keeps a later onResume or countdown run from treating an
        // old send as current.
        lastSendTime = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the per-second updates while the fragment is paused. onResume posts the task
        // again.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when a send time is set. The task itself works out whether the 60 seconds
        // have passed.
        if(VerifyCodeFragment.lastSendTime > 0) {
            handler.post(countdownTask);
        }
    }

    public interface VerifyCodeListener {
        void onCodeVerified(String verifyCode);
    }

    /**
     * @value 倒计时任务
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The remaining time is 60 minus the elapsed seconds. For example, a send at 1000 s
            // checked at 1015 s gives duration 15, and the label shows 45. While lastSendTime is
            // set and duration is at most 60, the link stays disabled and the task reposts itself
            // after 1000 ms. At 61 or more, or with lastSendTime 0, the link is re-enabled and the
            // chain stops.
            long duration = (System.currentTimeMillis() / 1000) - lastSendTime;
            LogUtil.verboseWithTag(TAG, "duration=" + duration);
            if (lastSendTime != 0 && duration <= 60) {
                sendAgainText.setEnabled(false);
                // The hint about not receiving the code is shown during the countdown only for
                // email accounts.
                if (CommonUtils.isValidEmail(accountId)) {
                    failedReceiveHintText.setVisibility(View.VISIBLE);
                } else {
                    failedReceiveHintText.setVisibility(View.GONE);
                }
                sendAgainText.setText(String.format(getString(R.string.account_send_again_countdown), 60 - duration));
                sendAgainText.setTextColor(getResources().getColor(R.color.text_black_54));

                handler.postDelayed(this, 1000);
            } else {
                sendAgainText.setText(getString(R.string.account_send_again));
                failedReceiveHintText.setVisibility(View.GONE);
                sendAgainText.setEnabled(true);
                sendAgainText.setTextColor(getResources().getColor(R.color.text_blue_dark_87));
                handler.removeCallbacks(this);
            }
        }
    };
}
