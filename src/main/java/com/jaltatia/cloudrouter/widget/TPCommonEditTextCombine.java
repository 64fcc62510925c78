/*
 * Builds one input row from an inflated layout: a title, left and right icons, an editable field,
 * an underline, a hint line below and a three-level password-strength row. The field reports
 * validation through ValidationStateBridge, which calls notifyState with an index and a result.
 * notifyState then runs the StateCallback stored at that index. Setup methods such as
 * setStateIcons, setTitleInput and setDialogStyle fill some of indices 0, 1 and 2, and some also
 * fill index 3 for password strength. A later setup call overwrites earlier callbacks at the same
 * index, so the last one called decides how that state looks.
 */
package com.jaltatia.cloudrouter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.util.Locale;

public class TPCommonEditTextCombine extends LinearLayout {
    private static final String TAG = TPCommonEditTextCombine.class.getSimpleName();
    private TextView leftHintTv;
    private ImageView leftHintIv;
    private TPCommonEditText clearEditText;
    private ImageView rightHintIv;
    private TextView underHintTv;
    private View underLine;
    private RelativeLayout pwdHintLayout;
    private TextView pwdWeakTv;
    private TextView pwdMiddleTv;
    private TextView pwdStrongTv;
    /**
     * Starts false, matching the masked input, and is flipped only by the right icon's click
     * handler, which uses it to choose which way to switch.
     */
    private boolean passwordVisible = false;
    private Context context;
    /**
     * Maps a state index to the callback that restyles the row for it; keys are plain ints chosen
     * by the setup methods and by the field's ResultCallback.
     */
    private SparseArray<StateCallback> stateCallbacks;
    /**
     * A drawable id, or 0 when none is set; initView resets it to 0 and only setStateIcons sets
     * it, so showError swaps the left icon only after that call.
     */
    private int errorIconRes;
    private EditorActionListener editorActionListener;

    public TPCommonEditTextCombine(Context context) {
        super(context);
        initView(context);
    }

    public TPCommonEditTextCombine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each argument is a View visibility constant; the strength row itself is always made visible
     * first, so a caller picks which of the three labels shows inside it.
     */
    private void setPwdStrengthVisibility(int weakVisible, int middleVisible, int strongVisible) {
        this.pwdHintLayout.setVisibility(View.VISIBLE);
        this.pwdWeakTv.setVisibility(weakVisible);
        this.pwdMiddleTv.setVisibility(middleVisible);
        this.pwdStrongTv.setVisibility(strongVisible);
    }

    private void initView(Context context) {
        // The layout must be attached to this view before the findViewById calls below, since they
        // search this view's children.
        LayoutInflater.from(context).inflate(getInflateID(), this, true);
        this.context = context;
        errorIconRes = 0;
        stateCallbacks = new SparseArray<>();
        leftHintTv = findViewById(R.id.common_edit_text_left_hint_tv);
        leftHintIv = findViewById(R.id.common_edit_text_left_hint_iv);
        clearEditText = findViewById(R.id.common_edit_text_commonedit);
        rightHintIv = findViewById(R.id.common_edit_text_right_hint_iv);
        underLine = findViewById(R.id.common_edit_text_underline);
        pwdHintLayout = findViewById(R.id.common_edit_text_pwd_progress);
        pwdWeakTv = findViewById(R.id.common_edit_text_pwd_weak);
        pwdMiddleTv = findViewById(R.id.common_edit_text_pwd_middle);
        pwdStrongTv = findViewById(R.id.common_edit_text_pwd_strong);
        underHintTv = findViewById(R.id.common_edit_text_bottom_tv);
        // 6 is EditorInfo.IME_ACTION_DONE, the same id the listener below treats as a submit.
        clearEditText.setImeOptions(6);
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this is true when actionId is 6 with any
                // event, including null, or when a key-down event (action 0) arrives with action
                // id 0. In those cases the listener is told and the action is consumed. Other
                // actions return false, so the platform handles them.
                if (event != null && event.getAction() == 0 && (actionId == 0 || actionId == 6) || actionId == 6) {
                    if (TPCommonEditTextCombine.this.editorActionListener != null) {
                        TPCommonEditTextCombine.this.editorActionListener.onEditorAction2(textView, actionId, event);
                    }
                    return true;
                }
                return false;
            }
        });
        rightHintIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TPCommonEditTextCombine.this.passwordVisible) {
                    TPCommonEditTextCombine.this.clearEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // The cursor is set again to the end of the text so it stays after the last
                    // character once the display changes.
                    TPCommonEditTextCombine.this.clearEditText.setSelection(TPCommonEditTextCombine.this.clearEditText.getText().length());
                    TPCommonEditTextCombine.this.rightHintIv.setImageResource(R.drawable.device_add_password_show_on);
                    TPCommonEditTextCombine.this.passwordVisible = true;
                    return;
                }
                TPCommonEditTextCombine.this.clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                TPCommonEditTextCombine.this.clearEditText.setSelection(TPCommonEditTextCombine.this.clearEditText.getText().length());
                TPCommonEditTextCombine.this.rightHintIv.setImageResource(R.drawable.device_add_password_show_off);
                TPCommonEditTextCombine.this.passwordVisible = false;
            }
        });
        // The listeners and single-line mode are set after every view is found;
        // setShowRealTimeErrorMsg runs last because it needs clearEditText to be assigned.
        this.clearEditText.setSingleLine();
        setShowRealTimeErrorMsg(true);
    }

    public void hideUnderHint() {
        this.underHintTv.setVisibility(View.GONE);
    }

    /**
     * Icon arguments are drawable ids; a rightIcon of 0 leaves the right icon as it was. Index 0
     * restores the normal icon and underline, index 1 shows the focus icon and colour, and index 2
     * shows the result's message through showError. A null result at index 2 changes nothing.
     */
    public void setStateIcons(final int stateNormalIcon, final int stateGetFocusIcon, int stateErrorIcon, int rightIcon) {
        this.underLine.setVisibility(View.VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        this.errorIconRes = stateErrorIcon;
        this.leftHintIv.setImageResource(stateNormalIcon);
        this.leftHintIv.setVisibility(View.VISIBLE);
        if (rightIcon != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(rightIcon);
        }
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
                TPCommonEditTextCombine.this.hideUnderHint();
                TPCommonEditTextCombine.this.getUnderLine().setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_normal));
                TPCommonEditTextCombine.this.getLeftHintIv().setImageResource(stateNormalIcon);
            }
        }, 0);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
                TPCommonEditTextCombine.this.hideUnderHint();
                TPCommonEditTextCombine.this.getUnderLine().setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_focus));
                TPCommonEditTextCombine.this.getLeftHintIv().setImageResource(stateGetFocusIcon);
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result != null) {
                    TPCommonEditTextCombine.this.showError(result.message, R.color.white);
                }
            }
        }, 2);
        initSecurityState();
    }

    /**
     * Allows both copy and paste.
     */
    public void setPasswordText(String passwordText, int hintRes) {
        setPasswordInput(passwordText, hintRes, true, true);
    }

    /**
     * A null passwordText keeps the current text, and a hintRes of 0 keeps the current hint. Input
     * type 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, set together with
     * the masking transformation.
     */
    public void setPasswordInput(String passwordText, int hintRes, boolean isCopyable, boolean isPastable) {
        if (passwordText != null) {
            this.clearEditText.setText(passwordText);
        }
        if (hintRes != 0) {
            this.clearEditText.setHintTextColor(ContextCompat.getColor(this.context, R.color.text_black_28));
            this.clearEditText.setHint(hintRes);
        }
        this.clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.clearEditText.setInputType(129);
        this.clearEditText.setIsPastable(isPastable);
        this.clearEditText.setIsCopyable(isCopyable);
    }

    public void setTitleInput(final String titleText, boolean visibility, int titleIconRes) {
        // 0 is VISIBLE and 4 is INVISIBLE, so a hidden underline still keeps its space in the
        // layout.
        this.underLine.setVisibility(visibility ? 0 : 4);
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        this.leftHintTv.setText(titleText);
        this.leftHintTv.setVisibility(View.VISIBLE);
        this.leftHintTv.setTextColor(ContextCompat.getColor(this.context, R.color.black_80));
        // Fixes the title at 96dp so titles of different lengths leave the fields lined up; the
        // new width is written into the existing layout params.
        this.leftHintTv.getLayoutParams().width = ViewUtils.dpToPx(this.context, 96.0f);
        this.clearEditText.setTextColor(ContextCompat.getColor(this.context, R.color.black_60));
        if (titleIconRes != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(titleIconRes);
        }
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
                TPCommonEditTextCombine.this.underHintTv.setVisibility(View.GONE);
                TPCommonEditTextCombine.this.leftHintTv.setTextColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.account_edittext_normal));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_normal));
            }
        }, 0);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underHintTv.setVisibility(View.GONE);
                TPCommonEditTextCombine.this.leftHintTv.setTextColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.account_edittext_focus));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_focus));
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result != null) {
                    TPCommonEditTextCombine.this.showError(result.message, R.color.white);
                }
            }
        }, 2);
        initSecurityState();
    }

    /**
     * A false visibility sets the underline GONE (8). A null showText leaves the hint line as it
     * is at setup, and states 0 and 1 hide it. Unlike the other label setups, no index 3 callback
     * is added here.
     */
    public void setBottomTip(boolean visibility, final String showText, int rightRes) {
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        this.underLine.setVisibility(visibility ? 0 : 8);
        if (showText != null) {
            this.underHintTv.setVisibility(View.VISIBLE);
            this.underHintTv.setText(showText);
        }
        if (rightRes != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(rightRes);
        }
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underHintTv.setVisibility(showText == null ? 8 : 0);
                TPCommonEditTextCombine.this.underHintTv.setText(showText);
                TPCommonEditTextCombine.this.underHintTv.setTextColor(TPCommonEditTextCombine.this.getResources().getColor(R.color.text_black_28));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_normal));
            }
        }, 0);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underHintTv.setVisibility(showText == null ? 8 : 0);
                TPCommonEditTextCombine.this.underHintTv.setText(showText);
                TPCommonEditTextCombine.this.underHintTv.setTextColor(TPCommonEditTextCombine.this.getResources().getColor(R.color.text_black_28));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_focus));
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underHintTv.setVisibility(View.VISIBLE);
                // A null result still shows the red error styling, but with empty text.
                TPCommonEditTextCombine.this.underHintTv.setText(result != null ? result.message : "");
                TPCommonEditTextCombine.this.underHintTv.setTextColor(TPCommonEditTextCombine.this.getResources().getColor(R.color.red));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_alert));
            }
        }, 2);
    }

    /**
     * Returns false and only logs when nothing is stored at the index. For example, a row set up
     * only by setBlueState has no index 3, so notifyState(3, r) returns false.
     */
    public boolean notifyState(int index, Validator.ValidationResult result) {
        StateCallback ref = stateCallbacks.get(index);
        if (ref == null) {
            LogUtil.infoWithTag(TAG, String.format(Locale.getDefault(), "State with index : %d does not exists", Integer.valueOf(index)));
            return false;
        }
        ref.apply(result);
        return true;
    }

    /**
     * Always returns true; an existing callback at the index is replaced, with only a verbose log
     * line.
     */
    public boolean addState(StateCallback callback, int index) {
        StateCallback ref = stateCallbacks.get(index);
        if (ref != null) {
            LogUtil.verboseWithTag(TAG, String.format(Locale.getDefault(), "State with index : %d already exists , default replace it", Integer.valueOf(index)));
        }
        stateCallbacks.put(index, callback);
        return true;
    }

    /**
     * The index 3 callback reads result.code, so a null result sent to this index throws
     * NullPointerException.
     */
    public void initSecurityState() {
        // result.code goes straight to setPasswordSecurityView, so the validator's code picks
        // which strength label shows.
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.setPasswordSecurityView(result.code);
            }
        }, 3);
    }

    /**
     * color is a color resource id for the hint line's background. The strength row is hidden
     * first, so the error text takes its place.
     */
    public void showError(String hint, int color) {
        this.pwdHintLayout.setVisibility(View.GONE);
        this.underHintTv.setVisibility(View.VISIBLE);
        this.underHintTv.setBackgroundColor(ContextCompat.getColor(this.context, color));
        this.underHintTv.setTextColor(ContextCompat.getColor(this.context, R.color.account_edittext_alert));
        this.underHintTv.setText(hint);
        this.leftHintTv.setTextColor(ContextCompat.getColor(this.context, R.color.account_edittext_alert));
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_alert));
        if (this.errorIconRes != 0) {
            this.leftHintIv.setImageResource(this.errorIconRes);
        }
    }

    /**
     * Replaces only indices 0 and 1 plus index 3. Index 2 keeps whatever an earlier setup put
     * there, or stays empty.
     */
    public void setFocusState() {
        this.underLine.setVisibility(View.VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                // Moves the cursor to the end each time focus is reported.
                TPCommonEditTextCombine.this.clearEditText.setSelection(TPCommonEditTextCombine.this.clearEditText.getText().toString().length());
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.text_blue_dark));
                TPCommonEditTextCombine.this.underHintTv.setVisibility(View.GONE);
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_normal));
            }
        }, 0);
        initSecurityState();
    }

    public void setTextAndHint(String text, int hint) {
        this.clearEditText.setText(text);
        // A hint of 0 keeps the existing hint and its colour.
        if (hint != 0) {
            getClearEditText().setHint(hint);
            getClearEditText().setHintTextColor(ContextCompat.getColor(this.context, R.color.text_black_28));
        }
    }

    @SuppressLint({"ResourceAsColor"})
    public void setBlueState() {
        this.underLine.setVisibility(View.VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.clearEditText.setSelection(TPCommonEditTextCombine.this.clearEditText.getText().toString().length());
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.blue_light));
                TPCommonEditTextCombine.this.underHintTv.setVisibility(View.GONE);
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.blue_light));
            }
        }, 0);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.account_edittext_alert));
            }
        }, 2);
    }

    public void setErrorState() {
        // Sets only the underline colour and registers no callback, so the next state callback
        // that paints the underline overwrites it.
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_setting_err));
    }

    public TPCommonEditText getClearEditText() {
        return this.clearEditText;
    }

    public void getFocusAndPopupKeyboard() {
        // "input_method" is Context.INPUT_METHOD_SERVICE; the keyboard is requested only when the
        // field actually takes focus.
        if (this.clearEditText.requestFocus()) {
            ((InputMethodManager) this.context.getSystemService("input_method")).showSoftInput(this.clearEditText, 0);
        }
    }

    /**
     * initView calls this from the constructor, so an override runs before a subclass's own fields
     * are set. The layout it names must contain every id looked up there.
     */
    protected int getInflateID() {
        return R.layout.view_common_edit_text;
    }

    public ImageView getLeftHintIv() {
        return this.leftHintIv;
    }

    public TextView getLeftHintTv() {
        return this.leftHintTv;
    }

    public RelativeLayout getPwdHintLayout() {
        return this.pwdHintLayout;
    }

    public ImageView getRightHintIv() {
        return this.rightHintIv;
    }

    public String getText() {
        return this.clearEditText.getText().toString();
    }

    public TextView getUnderHintTv() {
        return this.underHintTv;
    }

    public View getUnderLine() {
        return this.underLine;
    }

    public void setDialogStyle(final String str) {
        // Turns off the live error handler but keeps the bridge, so state callbacks still run. The
        // hint line stays visible in every state and shows str, or empty text when str is null.
        setShowRealTimeErrorMsg(false);
        this.underHintTv.setVisibility(View.VISIBLE);
        this.underLine.setVisibility(View.VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.underline_edittext_underline_normal));
        this.underHintTv.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TextView textView = TPCommonEditTextCombine.this.underHintTv;
                String str2 = str;
                if (str2 == null) {
                    str2 = "";
                }
                textView.setText(str2);
                TPCommonEditTextCombine.this.underHintTv.setTextColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.text_black_54));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_normal));
            }
        }, 0);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                TextView textView = TPCommonEditTextCombine.this.underHintTv;
                String str2 = str;
                if (str2 == null) {
                    str2 = "";
                }
                textView.setText(str2);
                TPCommonEditTextCombine.this.clearEditText.setSelection(TPCommonEditTextCombine.this.clearEditText.getText().length());
                TPCommonEditTextCombine.this.underHintTv.setTextColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.text_black_54));
                TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.underline_edittext_underline_focus));
            }
        }, 1);
        addState(new StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                // A null result leaves the row unchanged.
                if (result != null) {
                    TPCommonEditTextCombine.this.underHintTv.setTextColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.account_edittext_alert));
                    TPCommonEditTextCombine.this.underLine.setBackgroundColor(ContextCompat.getColor(TPCommonEditTextCombine.this.context, R.color.account_edittext_alert));
                    TPCommonEditTextCombine.this.underHintTv.setText(result.message);
                }
            }
        }, 2);
    }

    public void setEditorActionListener(EditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
    }

    public void setFocusChanger(TPCommonEditText.FocusChangeListener focusChanger) {
        this.clearEditText.setFocusChanger(focusChanger);
    }

    public void setInputType(int type) {
        this.clearEditText.setInputType(type);
    }

    public void setInterceptRules(TPCommonEditText.InterceptRule rule) {
        this.clearEditText.setInterceptRules(rule);
    }

    public void setPasswordSecurityView(int passwordStatus) {
        // Weak, medium and strong each show only their own label. LEVEL_FULL returns at once and
        // changes neither the row nor the hint line. Any other value hides the whole row.
        if (passwordStatus == CommonUtils.LEVEL_WEAK) {
            setPwdStrengthVisibility(0, 8, 8);
        } else if (passwordStatus == CommonUtils.LEVEL_MEDIUM) {
            setPwdStrengthVisibility(8, 0, 8);
        } else if (passwordStatus == CommonUtils.LEVEL_STRONG) {
            setPwdStrengthVisibility(8, 8, 0);
        } else if (passwordStatus == CommonUtils.LEVEL_FULL) {
            return;
        } else {
            this.pwdHintLayout.setVisibility(View.GONE);
        }
        // The hint line is hidden for non-negative statuses; a negative one that matches no level
        // leaves it as it was.
        if (passwordStatus >= 0) {
            hideUnderHint();
        }
    }

    public void setShowRealTimeErrorMsg(boolean isShow) {
        // true passes an ErrorMessageSink as the event handler and false passes null. Either way a
        // new ValidationStateBridge forwards results to notifyState.
        this.clearEditText.setCallbacks(isShow ? new ErrorMessageSink() : null, new ValidationStateBridge());
    }

    public void setText(String text) {
        this.clearEditText.setText(text);
    }

    public void setTextChanger(TPCommonEditText.TextChangeListener textChanger) {
        this.clearEditText.setTextChanger(textChanger);
    }

    public void setValidator(Validator validator) {
        this.clearEditText.setValidator(validator);
    }

    /**
     * Receives the result that came with the state; callbacks that read its fields check it for
     * null, except the index 3 one.
     */
    public interface StateCallback {
        void apply(Validator.ValidationResult validationResult);
    }

    private class ErrorMessageSink implements TPCommonEditText.EventHandler {
    }

    private class ValidationStateBridge implements TPCommonEditText.ResultCallback {
        @Override
        public void onResult(int index, Validator.ValidationResult result) {
            // The index comes from the field, so an index with no stored callback is logged and
            // ignored.
            TPCommonEditTextCombine.this.notifyState(index, result);
        }
    }

    /**
     * Called only for the editor actions that the listener in initView consumes.
     */
    public interface EditorActionListener {
        void onEditorAction2(TextView textView, int i, KeyEvent keyEvent);
    }
}
