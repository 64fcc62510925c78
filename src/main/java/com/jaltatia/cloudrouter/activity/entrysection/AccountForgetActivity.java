/*
 * Runs the forgot-password flow as three steps, each shown in its own fragment inside one
 * container. showStep swaps fragments by tag, creating the new step's fragment when it is missing
 * and removing the previous step's one, so one step is shown at a time. The account id, the reset
 * code and the bind flags are kept here and passed to each step's fragment when it is created. The
 * title-bar back button and the system back key each return from a later step to the first step,
 * or close the activity from the first step.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class AccountForgetActivity extends TitleBarActivity implements
        ForgetAccountFragment.OnAccountVerifiedListener,
        VerifyCodeFragment.VerifyCodeListener, View.OnClickListener {
    public static final String TAG = AccountForgetActivity.class.getSimpleName();

    private static final int STEP_ACCOUNT_FORGET = 0;
    private static final int STEP_VERIFY_CODE = 1;
    private static final int STEP_RESET_PASSWORD = 2;

    /**
     * Set to -1 in onSetupData so that the first showStep sees a change and has no previous
     * fragment to remove.
     */
    private int currentStep;

    private String accountId;
    private String resetCode;

    private boolean needToBindDevice = false;
    private boolean fromBindAccount = false;

    private Fragment createStepFragment(int mode) {
        Fragment fm = null;
        switch (mode) {
            case STEP_ACCOUNT_FORGET:
                // Each fragment gets the current accountId when created, so the id has to be
                // stored before the step is shown.
                ForgetAccountFragment af = ForgetAccountFragment.newInstance(accountId);
                af.setListener(this);
                fm = af;
                break;
            case STEP_VERIFY_CODE:
                VerifyCodeFragment vf = VerifyCodeFragment.newInstance(accountId);
                vf.setVerifyListener(this);
                fm = vf;
                break;
            case STEP_RESET_PASSWORD:
                fm = ForgetPasswordFragment.newInstance(accountId, resetCode, needToBindDevice, fromBindAccount);
                break;
        }
        return fm;
    }


    private String getStepTag(int mode) {
        String tag = null;
        switch (mode) {
            case STEP_ACCOUNT_FORGET:
                tag = ForgetAccountFragment.TAG;
                break;
            case STEP_VERIFY_CODE:
                tag = VerifyCodeFragment.TAG;
                break;
            case STEP_RESET_PASSWORD:
                tag = ForgetPasswordFragment.TAG;
                break;
        }
        return tag;
    }

    private void initLayout() {
        // Handles the system back key: from the code or reset step it returns to the account step,
        // and from the account step or any other value it closes the activity.
        switch (currentStep) {
            case STEP_ACCOUNT_FORGET:
                bindViews();
                break;
            case STEP_VERIFY_CODE:
                showStep(STEP_ACCOUNT_FORGET);
                break;
            case STEP_RESET_PASSWORD:
                showStep(STEP_ACCOUNT_FORGET);
                break;
            default:
                bindViews();
                break;
        }
    }

    private void bindViews() {
        finish();
    }

    @Override
    public void onAccountVerified(String account) {
        // Only stores the id; step fragments created after this read it.
        this.accountId = account;
    }

    @Override
    public void onCodeVerified(String code) {
        this.resetCode = code;
    }

    public void showStep(int step) {
        String tag = getStepTag(step);
        // A negative step or one with no tag is logged and ignored, and showing the current step
        // again does nothing.
        if (step < 0 || TextUtils.isEmpty(tag)) {
            LogUtil.infoWithTag(TAG, "Invalid set active tab " + step + " , current mode is " + currentStep);
            return;
        } else if (currentStep != step) {
            int lastStep = currentStep;
            currentStep = step;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment active = fm.findFragmentByTag(tag);
            // A step fragment already under its tag is shown again, otherwise a new one is built
            // with the current values.
            if (active == null) {
                active = createStepFragment(currentStep);
                ft.add(R.id.account_forget_entrance_layout, active, tag);
            } else {
                ft.show(active);
            }

            // Removing the previous step's fragment means a later return to that step builds a
            // fresh one; with lastStep at -1 there is no tag and nothing is removed.
            String lastTag = getStepTag(lastStep);
            if (!TextUtils.isEmpty(lastTag)) {
                Fragment lastFragment = fm.findFragmentByTag(lastTag);
                if (lastFragment != null) {
                    ft.remove(lastFragment);
                }
            }
            ft.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_forget);
    }

    @Override
    protected void onSetupViews() {
        hideTitleLine();
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the reset step this back button returns to the account step, but from the
                // code step it closes the activity.
                if (currentStep == STEP_RESET_PASSWORD) {
                    showStep(STEP_ACCOUNT_FORGET);
                } else {
                    finish();
                }
            }
        });
        // Shows the first step, which adds its fragment because currentStep is still -1.
        showStep(STEP_ACCOUNT_FORGET);
    }

    @Override
    protected void onSetupData() {
        resetCode = "";
        currentStep = -1;
        accountId = getIntent().getStringExtra("EXTRA_ACCOUNT_ID");
        // The saved email is used only when the extra is missing; an empty extra is kept as it is.
        if (accountId == null && !TextUtils.isEmpty(PreferenceHelper.getUserEmail())) {
            accountId = PreferenceHelper.getUserEmail();
        }
        // Both flags default to false and reach only the reset-password fragment.
        needToBindDevice = getIntent().getBooleanExtra("extra_need_to_bind_device", false);
        fromBindAccount = getIntent().getBooleanExtra("extra_from_bind_account", false);
    }

    @Override
    public void onBackPressed() {
        initLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
