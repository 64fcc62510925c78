/*
 * Shows error dialogs for one market activity when ErrorInfo events arrive on EventBus. The owning
 * activity creates it and calls registerEvents and unregisterEvents to start and stop delivery to
 * processErrorCode. processErrorCode acts only while PluginInfoActivity.isTopActivity reports that
 * activity. Code -51225 opens a dialog whose right button starts the login screen with request
 * code 101, code -1 opens a one-button dialog with the message, and other codes are ignored.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.callback.ErrorInfo;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import de.greenrobot.event.EventBus;

public class UnifyProcessForMarketActivities {

        private Activity activity;

        public UnifyProcessForMarketActivities(Activity activity) {
            this.activity = activity;
        }


        /**
         * Request code 101 lets the caller's onActivityResult recognise a return from login;
         * RouterApplicationActivity then refreshes only when the result code is 201.
         */
        public static void startAccountLogin(Activity activity) {
            Intent loginIntent = new Intent(activity, AccountLoginActivity.class);
            activity.startActivityForResult(loginIntent, 101);
        }

        /**
         * Built on the UI thread with a fixed title resource; the right button opens login, and
         * either button closes the dialog.
         */
        private void showInstallFailedDialog(String warningMessage, final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WarningDialog dialog = new WarningDialog(activity);
                    dialog.setTitleText(R.string.app_settings_install_failed_not_login);
                    dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                    dialog.getLeftButton().setText(R.string.common_cancel);
                    dialog.getRightButton().setTextColor(UnifyProcessForMarketActivities.this.activity.getResources().getColor(R.color.color_dialog_normal));
                    dialog.getRightButton().setText(R.string.common_go_login);
                    dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == dialog.getRightButton().getId()) {
                                // go to the AccountLoginActivity
                                startAccountLogin(activity);
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }


        /**
         * One middle button titled OK, which only dismisses the dialog; the message becomes the
         * title.
         */
        private void showErrorDialog(final String warningMessage, final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WarningDialog dialog = new WarningDialog(activity);
                    dialog.setTitleText(warningMessage);
                    dialog.setButtonMode(1);
                    dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                    dialog.getMiddleButton().setText(R.string.common_ok);
                    dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }


        public void registerEvents() {
            // The isRegistered check keeps repeated registerEvents calls from subscribing this
            // object twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this, "processErrorCode", ErrorInfo.class);
            }
        }


        public void unregisterEvents() {
            // Removes only this object's ErrorInfo subscription.
            EventBus.getDefault().unregister(this, ErrorInfo.class);
        }

        public void processErrorCode(ErrorInfo errorInfo) {
            boolean needHandle = PluginInfoActivity.isTopActivity(activity);
            if (needHandle) {
                LogUtil.debug("error code is coming:" + activity.hashCode());
                int errorCode = errorInfo.getCode();
                String message = errorInfo.getMessage();

                if (errorCode == -51225) {
                    // not logged in: offer to go to login
                    showInstallFailedDialog(message, activity);
                } else if (errorCode == -1) {
                    showErrorDialog(message, activity);
                }
            }
        }
}
