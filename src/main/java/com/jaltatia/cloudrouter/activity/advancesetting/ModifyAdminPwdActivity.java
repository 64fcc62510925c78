/*
 * Runs a two-stage change of the router's admin credentials. In stage 0 the user enters the
 * current password, plus the username when usernameMode is on. verifyOldCredentials checks these
 * by sending them as both the old and the new values, and a -50931 reply moves the screen to stage
 * 1. In stage 1 the same inputs take the new values, which are checked live through routerComm,
 * and changeCredentials submits them; unless the session is a cloud login, changePassword then
 * logs in again. Every router call runs on SingleThreadPool and posts its outcome back with
 * runOnUiThread, and the final message goes through ToastTask and ExitTask to close the screen or
 * restart the app.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.Validator.ValidationResult;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditText.TextChangeListener;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine.StateCallback;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class ModifyAdminPwdActivity extends TitleBarActivity
  implements View.OnClickListener
{
  private TextView confirmBtn;
  private TextView forgetTv;
  /**
   * Set only when stage 0 verification succeeds, from the inputs as they stood then.
   * changeCredentials sends these as the current values.
   */
  private String oldPassword;
  private String oldUsername;
  private TPCommonEditTextCombine passwordInput;
  private TextView tipTv;
  /**
   * Package-private so ToastTask can create it on first use and reuse it afterwards; onDestroy
   * dismisses it.
   */
  RightResultDialog toast;
  private TextView newPwdTipTv;
  private TPCommonEditTextCombine usernameInput;
  private TextView titleTv;
  /**
   * True only when getUsernameFeatureType(28) returns 2. In that case the username input is shown
   * and every verify or change request carries a username too.
   */
  private boolean usernameMode;
  /**
   * 0 while the current credentials are being verified, 1 once the router accepts them. onClick,
   * initLayout and both text listeners branch on this value.
   */
  private int stage;

  /**
   * Returns the message for the rule the field breaks, or null. The username must not be empty,
   * and the password needs at least 6 characters, so "abc12" (5) gets the length error and
   * "abc123" passes. A field with any other id always yields null.
   */
  private String getInputError(TPCommonEditTextCombine combine)
  {
    if (combine.getId() == this.usernameInput.getId()) {
      if (TextUtils.isEmpty(combine.getText())) {
        return getString(R.string.admin_username_not_empty);
      }
    } else if (combine.getId() == this.passwordInput.getId()) {
      return TextUtils.isEmpty(combine.getText()) || combine.getText().length() < 6
              ? getString(R.string.password_cloud_err_length) : null;
    }
    return null;
  }

  /**
   * Callers are already on the UI thread, so runOnUiThread runs the ToastTask at once. restart
   * chooses between restarting the app and just finishing this screen after the dialog.
   */
  private void showResultAndExit(int resId, boolean restart)
  {
    this.runOnUiThread(new ToastTask(this, resId, restart));
  }

  /**
   * Configures the password field. It runs from onSetupViews and again when verification moves to
   * stage 1, so the paste setting and the listener's stage check follow the current stage.
   */
  private void initLayout() {
    this.passwordInput.setStateIcons(
            R.drawable.lock_nor,
            R.drawable.lock_act,
            R.drawable.lock_err,
            R.drawable.device_add_password_show_off
    );

    this.passwordInput.setPasswordText((String) null, R.string.account_admin_password_hint);
    ViewUtils.setNumberKeyListener(this.passwordInput.getClearEditText(), this.getString(R.string.password_digit), 129);
    this.passwordInput.getClearEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
    // Copying stays off in both stages, while pasting is allowed only in stage 1, when a new
    // password is being typed.
    if (this.stage == 0) {
      this.passwordInput.getClearEditText().setIsCopyable(false);
      this.passwordInput.getClearEditText().setIsPastable(false);
    } else {
      this.passwordInput.getClearEditText().setIsCopyable(false);
      this.passwordInput.getClearEditText().setIsPastable(true);
    }

    this.passwordInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this, 84.0F);
    // State 2 is what the listeners and verifyOldCredentials signal on bad input. This callback
    // tints the field with the alert color and hides the hint beneath it.
    this.passwordInput.addState(new StateCallback() {
      @Override
      public void apply(ValidationResult result) {
        ModifyAdminPwdActivity.this.passwordInput.showError(null, R.color.account_edittext_alert);
        ModifyAdminPwdActivity.this.passwordInput.getUnderHintTv().setVisibility(View.GONE);
      }
    }, 2);
    // The keyboard action submits just as tapping confirm would, but only while confirm is
    // enabled; otherwise it only hides the keyboard.
    this.passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
      @Override
      public void onEditorAction2(TextView view, int actionId, KeyEvent event) {
        if (ModifyAdminPwdActivity.this.confirmBtn.isEnabled()) {
          ModifyAdminPwdActivity.this.onClick(ModifyAdminPwdActivity.this.confirmBtn);
        } else {
          ViewUtils.hideSoftInput(ModifyAdminPwdActivity.this, view);
        }

      }
    });
    // Wraps getInputError: an error becomes a ValidationResult with code -2, and no error yields
    // null.
    this.passwordInput.getClearEditText().setValidator(new Validator() {
      @Override
      public ValidationResult validate(TPCommonEditText editText, String text) {
        String error = ModifyAdminPwdActivity.this.getInputError(ModifyAdminPwdActivity.this.passwordInput);
        return !TextUtils.isEmpty(error) ? new ValidationResult(-2, error) : null;
      }
    });
    this.passwordInput.setTextChanger(new TextChangeListener() {
      @Override
      public void afterTextChanged(Editable editable) {
        TextView button;
        boolean enabled;
        // Confirm needs at least 6 password characters, and in usernameMode also a non-empty
        // username. The username listener applies the same rule from its side.
        if (ModifyAdminPwdActivity.this.usernameMode) {
          button = ModifyAdminPwdActivity.this.confirmBtn;
          if (editable.length() >= 6 && ModifyAdminPwdActivity.this.usernameInput.getText().length() >= 1) {
            enabled = true;
          } else {
            enabled = false;
          }

          button.setEnabled(enabled);
        } else {
          button = ModifyAdminPwdActivity.this.confirmBtn;
          if (editable.length() >= 6) {
            enabled = true;
          } else {
            enabled = false;
          }

          button.setEnabled(enabled);
        }

        // During verification the length rule is the only check; the router strength check runs
        // only for a new password.
        if (ModifyAdminPwdActivity.this.stage == 0) {
          return;
        }

        if (TextUtils.isEmpty(ModifyAdminPwdActivity.this.getInputError(ModifyAdminPwdActivity.this.passwordInput))) {
          ModifyAdminPwdActivity.this.passwordInput.notifyState(1, (ValidationResult) null);
          String pwd = passwordInput.getText();
          // Passes the candidate to routerComm under system/chg_pwd/new_pwd and reads the return
          // as a grade: a negative value rejects the password, and 1, 2 and 3 map to weak, medium
          // and strong.
          int strength = ModifyAdminPwdActivity.this.routerComm.setSlpStringValue(
                  "system",
                  "chg_pwd",
                  "new_pwd",
                  pwd
          );

          // A rejection disables confirm and shows a notice. Any non-negative result enables
          // confirm whatever the username check above decided, and values outside 1 to 3 leave the
          // strength view unchanged.
          if (strength < 0) {
            ModifyAdminPwdActivity.this.passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            confirmBtn.setEnabled(false);
            ToastUtil.showErrorToast(R.string.password_input_notice);
          } else {
            if (strength == 1) {
              passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
            } else if (strength == 2) {
              passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
            } else if (strength == 3) {
              passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
            }
            confirmBtn.setEnabled(true);
          }

        } else {
          // An empty or too-short password is marked with state 2 instead of being graded.
          ModifyAdminPwdActivity.this.passwordInput.notifyState(2, (ValidationResult) null);
        }
      }
    });
  }

  /**
   * Configures the username field; onSetupViews calls it only in usernameMode, where the field is
   * visible.
   */
  private void bindViews() {
    this.usernameInput.setStateIcons(
            R.drawable.user_nor,
            R.drawable.user_act,
            R.drawable.user_err,
            0
    );
    this.usernameInput.getClearEditText().setHintTextColor(ContextCompat.getColor(this.context, R.color.text_black_28));
    this.usernameInput.getClearEditText().setHint(R.string.account_admin_user_hint);
    this.usernameInput.getClearEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
    this.usernameInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this, 84.0F);
    this.usernameInput.addState(new StateCallback() {
      @Override
      public void apply(ValidationResult result) {
        ModifyAdminPwdActivity.this.usernameInput.showError(null, R.color.account_edittext_alert);
        ModifyAdminPwdActivity.this.usernameInput.getUnderHintTv().setVisibility(View.GONE);
      }
    }, 2);
    // The keyboard action on the username moves focus to the password field instead of submitting.
    this.usernameInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
      @Override
      public void onEditorAction2(TextView view, int actionId, KeyEvent event) {
        passwordInput.requestFocusFromTouch();
      }
    });
    this.usernameInput.setTextChanger(new TextChangeListener() {
      @Override
      public void afterTextChanged(Editable editable) {
        // Same enable rule as the password listener: at least one username character and at least
        // 6 password characters.
        confirmBtn.setEnabled(editable.length() >= 1 && passwordInput.getText().length() >= 6);
        if (stage == 0) {
          return;
        }

        // In stage 1 the new username is checked through routerComm under system/chg_pwd/old_usr.
        // A non-negative result sets state 1 and a negative one sets state 2.
        int result = routerComm.setSlpStringValue("system", "chg_pwd", "old_usr", editable.toString());
        if (result >= 0) {
          usernameInput.notifyState(1, (ValidationResult) null);
        } else {
          usernameInput.notifyState(2, (ValidationResult) null);
        }

      }
    });
    this.usernameInput.getClearEditText().setValidator(new Validator() {
      @Override
      public ValidationResult validate(TPCommonEditText editText, String text) {
        String error = getInputError(usernameInput);
        return !TextUtils.isEmpty(error) ? new ValidationResult(-2, error) : null;
      }
    });
  }

  /**
   * Logs in again after changeCredentials succeeds on a non-cloud session, using the password now
   * in the input.
   */
  private void changePassword() {
    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, (String) null);
    // This dialog is given the same task as its confirm action, so a -1 result can rerun the whole
    // login from it.
    final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this);
    Runnable task = new Runnable() {
      @Override
      public void run() {
        ModifyAdminPwdActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });
        final int result;
        // Feature type 0 logs in with the password alone, type 1 pairs it with
        // MainApplication.defaultUsername, and any other value uses the typed username.
        if (ModifyAdminPwdActivity.this.routerComm.getUsernameFeatureType(28) == 0) {
          result = RouterSettingsApi.loginWithFallback(ModifyAdminPwdActivity.this.passwordInput.getText());
        } else {
          String username;
          if (ModifyAdminPwdActivity.this.routerComm.getUsernameFeatureType(28) == 1) {
            username = MainApplication.defaultUsername;
          } else {
            username = ModifyAdminPwdActivity.this.usernameInput.getText();
          }

          result = RouterSettingsApi.loginWithFallbackCredentials(ModifyAdminPwdActivity.this.passwordInput.getText(), username);
        }

        ModifyAdminPwdActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.dismiss();
            boolean restart;
            int message;
            // On 0 the current device's router state is refreshed and the new token saved, then
            // the screen closes without a restart. Any result other than 0 or -1 shows
            // password_modify_success and restarts the app.
            if (result == 0) {
              RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
              if (device != null) {
                device.routerState.update(device.isWdr5620());
              }

              PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
              restart = false;
              message = R.string.action_result_right;
            } else if (result == -1) {
              // -1 opens the retry dialog, and returning here skips the result dialog so the
              // screen stays open.
              confirmDialog.show();
              return;
            } else {
              restart = true;
              message = R.string.password_modify_success;
            }

            showResultAndExit(message, restart);
          }
        });
      }
    };
    confirmDialog.setConfirmAction(task);
    SingleThreadPool.getExecutor().execute(task);
  }

  /**
   * Stage 1 submit: sends the old values captured during verification together with the new
   * inputs. In usernameMode it sends username and password, otherwise only the password.
   */
  private void changeCredentials() {
    final String modifyMessage;
    if (usernameMode) {
      modifyMessage = CommonUtils.getStringSafe(R.string.password_username_modify_doing);
    } else {
      modifyMessage = CommonUtils.getStringSafe(R.string.password_modify_doing);
    }

    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, modifyMessage);
    final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this);
    Runnable task = new Runnable() {
      @Override
      public void run() {
        ModifyAdminPwdActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });
        final int result;
        if (usernameMode) {
          result = RouterSettingsApi.changeAdminCredentials(oldUsername, usernameInput.getText(), oldPassword, passwordInput.getText());
        } else {
          result = RouterSettingsApi.changePassword(oldPassword, passwordInput.getText());
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.dismiss();
            int err;
            // On success a cloud login closes the screen directly; otherwise changePassword logs
            // in with the new password and decides how to exit.
            if (result == 0) {
              if (MainApplication.isCloudLogin()) {
                showResultAndExit(R.string.action_result_right, false);
              } else {
                changePassword();
              }

              // When auto login is on for this device, the stored password is replaced under a key
              // built from the device MAC, and in usernameMode the stored username is too. The
              // next automatic login then uses the new values.
              RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
              if (PreferenceHelper.getRouterBoolean(device.mac + "autoLogin")) {
                PreferenceHelper.setRouterString(device.mac + "password", passwordInput.getText());
                if (usernameMode) {
                  PreferenceHelper.putRouterString2(device.mac + "username", usernameInput.getText());
                }
              }
            } else if (result == -50931) {

              // For -50931 an error toast asks for the new values to be entered again, worded for
              // username and password or for the password only.
              err = usernameMode ? R.string.reinput_new_usr_or_pwd : R.string.reinput_new_pasword;
              ToastUtil.showErrorToast(err);
            } else if (result == -1) {
              confirmDialog.show();
            } else {
              MainApplication.showCustomDialog(ModifyAdminPwdActivity.this, result);
            }

          }
        });
      }
    };
    confirmDialog.setConfirmAction(task);
    SingleThreadPool.getExecutor().execute(task);
  }

  /**
   * Stage 0 step: checks the entered current credentials with the router before any change is
   * allowed.
   */
  private void verifyOldCredentials() {
    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, (String) null);
    final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this);
    Runnable task = new Runnable() {
      @Override
      public void run() {
        ModifyAdminPwdActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });
        // The old values are sent as the new ones as well; -50931 confirms they are correct
        final int result;
        if (ModifyAdminPwdActivity.this.usernameMode) {
          result = RouterSettingsApi.changeAdminCredentials(ModifyAdminPwdActivity.this.usernameInput.getText(), ModifyAdminPwdActivity.this.usernameInput.getText(), ModifyAdminPwdActivity.this.passwordInput.getText(), ModifyAdminPwdActivity.this.passwordInput.getText());
        } else {
          result = RouterSettingsApi.changePassword(ModifyAdminPwdActivity.this.passwordInput.getText(), ModifyAdminPwdActivity.this.passwordInput.getText());
        }

        ModifyAdminPwdActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.dismiss();
            // Accepted: switch to stage 1 before calling initLayout so that paste is allowed and
            // the strength check is active. The inputs are copied into oldUsername and oldPassword
            // before the fields are cleared, so this order must be kept.
            if (result == -50931) {
              stage = 1;
              forgetTv.setVisibility(View.GONE);
              initLayout();
              oldUsername = usernameInput.getText();
              oldPassword = passwordInput.getText();
              usernameInput.setText("");
              passwordInput.setText("");
              // Resets the password field state and disables confirm until valid new input arrives
              // through the listeners.
              passwordInput.notifyState(0, (ValidationResult) null);
              confirmBtn.setText(R.string.common_ok);
              confirmBtn.setEnabled(false);
              // The title and tip change to the new-value prompt, and usernameMode also puts focus
              // on the username first.
              if (usernameMode) {
                titleTv.setText(R.string.set_new_user_name_admin_pwd);
                tipTv.setVisibility(View.GONE);
              } else {
                titleTv.setText(R.string.set_new_admin_pwd);
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(getString(R.string.account_set_pwd_tip));
              }

              newPwdTipTv.setVisibility(View.VISIBLE);
              if (usernameMode) {
                usernameInput.requestFocusFromTouch();
              }
            } else {
              int tipContext;
              // -1 shows the retry dialog. Any other code goes to showCustomDialog, marks both
              // visible fields with state 2 carrying the code, and shows an error toast asking to
              // re-enter.
              if (result == -1) {
                confirmDialog.show();
              } else {
                MainApplication.showCustomDialog(ModifyAdminPwdActivity.this, result);
                passwordInput.notifyState(2, new ValidationResult(result, (String) null));
                if (usernameMode) {
                  usernameInput.notifyState(2, new ValidationResult(result, (String) null));
                }
                tipContext = usernameMode ? R.string.pwd_usr_invalid_reinput : R.string.pwd_invalid_reinput;
                ToastUtil.showErrorToast(tipContext);
              }

            }
          }
        });

      }
    };
    confirmDialog.setConfirmAction(task);
    SingleThreadPool.getExecutor().execute(task);
  }

  @Override
  protected void onContentViewReady(View view) {
    this.titleTv = (TextView) this.findViewById(R.id.tv_pwd_title);
    this.tipTv = (TextView) this.findViewById(R.id.tv_pwd_input_tip);
    this.forgetTv = (TextView) this.findViewById(R.id.tv_pwd_forget);
    this.confirmBtn = (TextView) this.findViewById(R.id.tv_pwd_confirm);
    this.newPwdTipTv = (TextView) this.findViewById(R.id.tv_new_pwd_tip);
    this.passwordInput = (TPCommonEditTextCombine) this.findViewById(R.id.et_admin_modify_pwd);
    this.usernameInput = (TPCommonEditTextCombine) this.findViewById(R.id.et_admin_modify_usr);

  }

  @Override
  protected void onSetupContent() {
    this.inflateContent(R.layout.activity_modify_admin_pwd);
  }

  @Override
  protected void onSetupData() {
    super.onSetupData();
    if (this.routerComm.getUsernameFeatureType(28) == 2) {
      this.usernameMode = true;
      this.titleTv.setText(R.string.input_old_user_name_admin_pwd);
      this.tipTv.setText(this.getString(R.string.password) + this.getString(R.string.account_case_sensitive));
    } else {
      this.usernameMode = false;
    }

  }

  @Override
  public void onClick(View view) {
    if (stage == 0) {
      verifyOldCredentials();
    } else if (stage == 1) {
      changeCredentials();
    }

  }

  @Override
  public void onDestroy() {
    // Dismisses the result dialog, if it was ever created, so it is not left attached to a
    // destroyed activity.
    if (this.toast != null) {
      this.toast.dismiss();
    }

    super.onDestroy();
  }

  @Override
  protected void onSetupEvents() {
    this.getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ModifyAdminPwdActivity.this.onBackPressed();
      }
    });
    this.confirmBtn.setOnClickListener(this);
    // The forgot link opens a warning dialog. Work mode 1 of the current device gets its own title
    // and no content text, other modes set both, and the dialog's button only dismisses it.
    this.forgetTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        WarningDialog dialog = WarningDialog.create(ModifyAdminPwdActivity.this);
        if (MainApplication.deviceManager.getCurrentDevice().getWorkMode() == 1) {
          dialog.setTitleText(R.string.dialog_title_forget_admin_pwd_repeater);
        } else {
          dialog.setTitleText(R.string.dialog_title_forget_admin_pwd);
          dialog.setContentText(R.string.dialog_content_forget_admin_pwd);
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
          @Override
          public void onClick(View clickedView) {
            dialog.dismiss();
          }
        });
        dialog.show();
      }
    });
  }

  @Override
  protected void onSetupViews() {
    this.showBackButton();
    this.hideRightButton();
    this.hideTitleLine();

    this.initLayout();
    if (usernameMode) {
      usernameInput.setVisibility(View.VISIBLE);
      bindViews();
    } else {
      usernameInput.setVisibility(View.GONE);
    }

  }
}
