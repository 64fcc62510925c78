/*
 * An edit text that runs an optional Validator on every text change and on focus loss, keeping the
 * latest result in sanityResult. It reports events through ResultCallback with an integer type: 1
 * on focus gained, 2 on focus lost with a negative result code, 0 on other focus loss, and 3 after
 * a validated text change. An InterceptRule can reject an edit, and the watcher then puts back the
 * last accepted text. Copy and paste from the context menu can each be turned off.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.jaltatia.cloudrouter.util.LogUtil;

public class TPCommonEditText extends BaseEditText implements View.OnFocusChangeListener {
    private static final String TAG2 = TPCommonEditText.class.getSimpleName();
    protected Validator validator;
    protected Validator.ValidationResult sanityResult;
    private EventHandler eventHandler;
    private boolean copyable = true;
    private boolean pastable = true;
    private InterceptRule interceptRules;
    private String lastValidText;
    private ResultCallback resultCallback;
    private FocusChangeListener focusChanger;
    private TextChangeListener textChanger;

    public TPCommonEditText(Context context) {
        this(context, null);
    }

    public TPCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Starting from an empty string means an edit intercepted before any accepted one restores
        // empty text.
        lastValidText = "";
        setOnFocusChangeListener(this);
        addTextChangedListener(new InputWatcher());
        // The default rule never intercepts, so every edit is accepted and stored as
        // lastValidText.
        interceptRules = new InterceptRule() {
            @Override
            public boolean shouldIntercept(Validator.ValidationResult v) {
                return false;
            }
        };
    }

    public void setCallbacks(EventHandler event, ResultCallback call){
        eventHandler = event;
        resultCallback = call;
    }

    /**
     * Returns null when no validator is set. Unlike the watcher, it does not store the result in
     * sanityResult.
     */
    public Validator.ValidationResult validate(){
        if (validator != null) {
            return validator.validate(this, getText().toString());
        }else {
            return null;
        }
    }

    public Validator.ValidationResult getSanityResult(){
        return sanityResult;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChanger != null) {
            focusChanger.onFocusChange(v, hasFocus);
        }
        LogUtil.verboseWithTag(TAG2, "onFocusChange" +
                String.valueOf(hasFocus)+" "+toString());
        refreshClearIcon();
        if (!hasFocus) {
            if (validator != null) {
                // If no validator is set, sanityResult keeps its previous value and is passed on
                // with type 0.
                sanityResult = validator.validate(this, getText().toString());
                if (sanityResult != null && sanityResult.code < 0) {
                    if (resultCallback != null) {
                        resultCallback.onResult(2, sanityResult);
                    }
                    return;
                }
            }
            if (resultCallback != null) {
                resultCallback.onResult(0, sanityResult);
            }
        }else {
            // Gaining focus does not validate. It reports whatever result was stored last, which
            // may be null.
            if (resultCallback != null) {
                resultCallback.onResult(1, sanityResult);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (!pastable) {
            if (id == android.R.id.paste) {
                return false;
            }
        }

        if (!copyable) {
            if (id == android.R.id.copy) {
                return false;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setFocusChanger(FocusChangeListener focusChanger) {
        this.focusChanger = focusChanger;
    }

    /**
     * Must not be null, because afterTextChanged calls shouldIntercept on it without checking.
     */
    public void setInterceptRules(InterceptRule interceptRules) {
        this.interceptRules = interceptRules;
    }

    public void setIsCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public void setIsPastable(boolean pastable) {
        this.pastable = pastable;
    }

    public void setTextChanger(TextChangeListener textChanger) {
        this.textChanger = textChanger;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    private class InputWatcher implements TextWatcher {
        // set while the text is being restored, so the restore does not re-validate
        private boolean replacing = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.verboseWithTag(TAG2, "afterTextChanged s=" + s);

            // The text listener and the clear icon are updated before the replacing check, so they
            // also see the restored text.
            if (textChanger != null) {
                textChanger.afterTextChanged(s);
            }
            refreshClearIcon();
            if (replacing) {
                return;
            }
            sanityResult = validate();
            if (interceptRules.shouldIntercept(sanityResult)) {
                replacing = true;
                s.replace(0, s.length(), lastValidText);
                replacing = false;
            }else {
                lastValidText = s.toString();
            }
            // Type 3 is sent only when a validator produced a result and both an EventHandler and
            // a ResultCallback are set. EventHandler has no methods and is only checked for null
            // here.
            if (sanityResult != null && eventHandler != null
                    && resultCallback != null) {
                resultCallback.onResult(3, sanityResult);
            }
        }

    }

    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    public interface FocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface EventHandler{
    }

    public interface ResultCallback {
        void onResult(int type, Validator.ValidationResult sanityResult);
    }

    public interface InterceptRule {
        public boolean shouldIntercept(Validator.ValidationResult input);
    }
}
