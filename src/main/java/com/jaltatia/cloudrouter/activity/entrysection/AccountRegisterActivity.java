/*
 * Hosts the account registration flow as fragments swapped in one container: an account tab (0), a
 * verification-code tab (1) and a password tab (2). switchTab adds a tab's fragment on first use
 * or shows it again. When leaving a tab, it hides tab 0 but removes tabs 1 and 2, so only the
 * account tab keeps its state. The fragments report back through listener callbacks that store the
 * account and password, which are passed into later tabs when they are created. Back navigation
 * returns to tab 0 or closes the screen.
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

public class AccountRegisterActivity extends TitleBarActivity implements RegisterAccountFragment.AccountRegisterListener, AccountVerifyCodeFragment.VerifyCodeListener, View.OnClickListener {

    private static final String TAG = AccountRegisterActivity.class.getSimpleName();
    private String account;
    private String password;
    /**
     * -1 until the first switchTab; only 0, 1 and 2 name tabs.
     */
    private int currentTab;
    /**
     * Kept through setStep and getStep and handed to the password tab when it is created.
     */
    private int step;
    private boolean needBindDevice;
    private boolean fromBindAccount;

    /**
     * Values are copied in when the fragment is built. Tabs 1 and 2 are removed when left, so
     * entering them again rebuilds them with the latest account and password.
     */
    private Fragment createTabFragment(int mode) {
        switch (mode) {
            case 0:
                RegisterAccountFragment fragment1 = RegisterAccountFragment.newInstance(account);
                fragment1.setListener(this);
                return fragment1;
            case 1:
                AccountVerifyCodeFragment fragment2 = AccountVerifyCodeFragment.newInstance(account);
                fragment2.setVerifyListener(this);
                return fragment2;
            case 2:
                return RegisterPasswordFragment.newInstance(account, password, step, needBindDevice, fromBindAccount);
            default:
                return null;
        }
    }

    /**
     * Returns null for any other mode, which switchTab treats as invalid.
     */
    private String getTabTag(int mode) {
        switch (mode) {
            case 0:
                return RegisterAccountFragment.TAG;
            case 1:
                return AccountVerifyCodeFragment.TAG;
            case 2:
                return RegisterPasswordFragment.TAG;
        }
        return null;
    }

    /**
     * Back-key handling: from tab 1 or 2 it returns to tab 0; from tab 0, or before any tab is
     * shown, it closes the screen.
     */
    private void bindViews() {
        switch (currentTab) {
            case 2:
            case 1:
                switchTab(0);
                break;
            case 0:
            default:
                exitRegister();
                break;
        }
    }

    private void exitRegister() {
        finish();
    }

    public void onTimeElapsed(long secondsLeft) {
    }

    @Override
    public void onAccountRegistered(String account) {
        this.account = account;
    }

    @Override
    public void onCodeVerified(String password) {
        this.password = password;
    }

    public void switchTab(int nTab) {
        String tag = getTabTag(nTab);
        // A negative or unknown tab is logged and ignored, and switching to the tab already shown
        // does nothing.
        if (nTab < 0 || TextUtils.isEmpty(tag)) {
            LogUtil.infoWithTag(TAG, "Invalid set active tab " + nTab + " , current mode is " + currentTab);
            return;
        } else if (currentTab == nTab) {
            return;
        }
        // For example, going from 2 to 0 shows the hidden account fragment and removes the
        // password fragment. Going from 0 to 1 adds a new code fragment and hides the account one.
        int oldTab = currentTab;
        currentTab = nTab;
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment targetTab = fragmentManager.findFragmentByTag(tag);
        if (targetTab == null) {
            targetTab = createTabFragment(currentTab);
            ft.add(R.id.account_register_entrance_layout, targetTab, tag);
        } else {
            ft.show(targetTab);
        }

        // On the first call oldTab is -1, which has no tag, so nothing is hidden or removed.
        tag = getTabTag(oldTab);
        if (!TextUtils.isEmpty(tag)) {
            targetTab = fragmentManager.findFragmentByTag(tag);
            if (targetTab != null) {
                if (oldTab != 0) {
                    ft.remove(targetTab);
                } else {
                    ft.hide(targetTab);
                }
            }
        }
        ft.commit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_register);
    }

    @Override
    protected void onSetupData() {
        // Starts with no tab active and an empty account and password; both flags default to false
        // when the intent lacks them.
        password = "";
        currentTab = -1;
        account = "";
        needBindDevice = getIntent().getBooleanExtra("extra_need_to_bind_device", false);
        fromBindAccount = getIntent().getBooleanExtra("extra_from_bind_account", false);
    }

    public int getStep() {
        return step;
    }

    @Override
    public void onBackPressed() {
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSetupViews() {
        hideTitleLine();
        getBackButton().setVisibility(View.VISIBLE);
        // The title-bar back button differs from the back key: tab 2 goes to tab 0, while tabs 0
        // and 1 close the screen.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentTab==2){
                    switchTab(0);
                }else {
                    finish();
                }
            }
        });
        // currentTab is still -1 here, so the account tab is always added rather than shown.
        switchTab(0);
    }
}
