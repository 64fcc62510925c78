/*
 * Account screen that shows the signed-in ID, with entries for changing the password, logging out,
 * deleting the account and the about page. start passes the ID as extra_tp_link_id and slides the
 * screen up; onSetupData reads the ID back and onSetupViews shows it, while finish slides the
 * screen back down. Logging out first asks for confirmation. It then runs the cloud logout on
 * SingleThreadPool and returns to the UI thread to clear local state through initLayout.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class AccountManageActivity extends TitleBarActivity implements View.OnClickListener{

    /**
     * The ID from extra_tp_link_id; it is shown in nameText and handed to AccountModifyActivity.
     */
    private String accountId;

    private TextView nameText;
    private View pwdLayout;
    private View logoutLayout;
    private View logoffLayout;
    private View aboutView;

    public static void start(Activity activity, String accountId) {
        Intent intent = new Intent(activity, AccountManageActivity.class);
        intent.putExtra("extra_tp_link_id", accountId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    /**
     * Restarts the app through restartInitAppType10, then turns push off, clears the saved token
     * and password, and broadcasts the service stop. The cloud logout call itself is made by the
     * logout task before this runs.
     */
    private void initLayout() {
        AppUtil.restartInitAppType10(this);
        MainApplication.setPushEnabled(false);
        PreferenceHelper.clearCloudAccessToken();
        PreferenceHelper.clearCloudPassword();
        MainApplication.sendStopServiceBroadcast();
    }

    @Override
    protected void onContentViewReady(View parent) {
        super.onContentViewReady(parent);

        nameText = (TextView)findViewById(R.id.account_mine_name_tv);
        pwdLayout = findViewById(R.id.account_mine_pwd_layout);
        logoutLayout = findViewById(R.id.account_mine_logout_layout);
        logoffLayout = findViewById(R.id.account_mine_logoff_layout);
        aboutView = findViewById(R.id.account_manager_about_app_tv);

        // These views, together with the title bar's right button set up in onSetupViews, all send
        // their clicks to onClick.
        ViewUtils.setClickListeners(this, new View[]{
                pwdLayout,
                logoutLayout,
                logoffLayout,
                aboutView,
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_manage);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        accountId = getIntent().getStringExtra("extra_tp_link_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right button, labelled close, acts like the back key.
            case R.id.btn_base_title_bar_right:
                onBackPressed();
                break;
            case R.id.account_mine_pwd_layout:
                AccountModifyActivity.start(this, accountId);
                break;
            case R.id.account_mine_logout_layout:
                final WarningDialog dialog = new WarningDialog(this);
                dialog.setTitleText(R.string.dialog_content_logout_account_2);
                dialog.getRightButton().setText(R.string.common_exit);
                dialog.getLeftButton().setText(R.string.common_cancel);

                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Both buttons dismiss the dialog; only the right (exit) button goes on to
                        // log out.
                        if (view.getId() == dialog.getRightButton().getId()) {

                            final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(AccountManageActivity.this, (String) null);

                            final Runnable logoutTask = new Runnable(){
                                @Override
                                public void run(){

                                    // The task runs on the executor thread, so the dialog is shown
                                    // before the blocking logout call and dismissed after it, each
                                    // through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.show();
                                        }
                                    });

                                    CloudApi.logoutAccount(PreferenceHelper.getUserEmail());

                                    // The toast is shown and local state is cleared no matter what
                                    // logoutAccount returns.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(R.string.account_manage_has_logout);
                                            loadingDialog.dismiss();
                                            initLayout();
                                        }
                                    });

                                }
                            };
                            SingleThreadPool.getExecutor().execute(logoutTask);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.account_mine_logoff_layout:
                AccountLogoffActivity.start(this);
                break;
            case R.id.account_manager_about_app_tv:
                AboutActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();

        getTitleView().setText(R.string.account_manage_title);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.close);
        getRightButton().setOnClickListener(this);

        nameText.setText(accountId);
    }
}
