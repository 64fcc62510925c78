/*
 * Builds a horizontal password row by inflating three layouts in turn: the edit field, a strength
 * label and a clear icon. Styled attributes choose which edit layout to use and set the hint and
 * an optional length limit. A text watcher ties the clear icon's visibility to whether the field
 * has text. Clicking the icon empties the field, which then hides the icon.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;
import com.jaltatia.cloudrouter.util.CommonUtils;

public class PasswordEditText extends LinearLayout{

    EditText mEditText;
    TextView mStrengthTextView;
    ImageView mClearIv;

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context, attrs);

    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context, attrs);
    }

    /**
     * Only the two constructors that take an AttributeSet call this.
     */
    private void initLayout(Context context, AttributeSet attrs) {
        Log.v(PasswordEditText.class.getName(), "initLayout");
        this.setOrientation(HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String hint = null;
        // -1 stays when no TypedArray is returned or attribute 1 is unset. Otherwise attribute 1
        // replaces it.
        Integer maxLength = -1; // -1是不限字数
        boolean passwordMode = false;

        // Attributes are read before inflating because passwordMode decides which edit layout is
        // used.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.PasswordEdittext);
        if (ta != null) {
            hint = ta.getString(0);
            // Index 0, 1 and 2 follow the attribute order in StyleableAttrs.PasswordEdittext. Keep
            // them in sync.
            maxLength = ta.getInt(1, -1);
            passwordMode = ta.getBoolean(2, false);
            // All three values are copied out first; the TypedArray must not be read after this.
            ta.recycle();
        }

        if (passwordMode) {
            inflater.inflate(R.layout.widget_wireless_password_edit, this);
        } else {
            inflater.inflate(R.layout.widget_password_edit, this);
        }
        // The same id is looked up whichever layout was inflated, so both layouts must hold an
        // EditText with this id.
        mEditText = (EditText) findViewById(R.id.password_widget_edittext);
        if (hint != null) {
            mEditText.setHint(hint);
            Log.v(PasswordEditText.class.getName(), "initLayout hint " + hint);
        }
        // A limit of 0 passes this check and goes to the length filter; only negative values, such
        // as the -1 default, leave the field with no filters.
        if (maxLength >= 0) {
            mEditText.setFilters(new InputFilter[]{CommonUtils.lengthInputFilter(maxLength)});
        } else {
            mEditText.setFilters(new InputFilter[0]);
        }


        // Each inflate appends to this horizontal layout, so the strength label sits right of the
        // edit field and the clear icon right of that.
        inflater.inflate(R.layout.widget_password_strength, this);
        mStrengthTextView = (TextView) findViewById(R.id.password_widget_strength);

        inflater.inflate(R.layout.widget_password_clear, this);
        mClearIv = (ImageView) findViewById(R.id.password_widget_clear);
        mClearIv.setOnClickListener(new ClearClickListener(this));

        mEditText.addTextChangedListener(new PasswordTextWatcher(this));

    }



    /**
     * INVISIBLE keeps the label's space in the row, so hiding it does not shift the clear icon.
     */
    public void hideStrength() {
        mStrengthTextView.setVisibility(INVISIBLE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * Both branches replace every filter on the field, including a length filter set from the
     * attributes; with false, typing and deleting leave the text as it was.
     */
    public void setEditable(boolean editable) {
        if (!editable) {

            mEditText.setFilters(new InputFilter[] {
                new PasswordInputFilter(this)
            });
        }
        else {
            mEditText.setFilters(new InputFilter[0]);
        }
    }

    /**
     * Only 1, 2 and 3 change the label, and 1 and 2 share a colour; any other value keeps the
     * previous text and colour but still shows the label.
     */
    public void setPasswordStrength(int strength) {
        if (strength == 1) {
            mStrengthTextView.setText(R.string.setting_admin_password_err_weak);
            mStrengthTextView.setTextColor(getResources().getColor(R.color.color_type_4));
        }
        if (strength == 2) {
            mStrengthTextView.setText(R.string.setting_admin_password_err_middle);
            mStrengthTextView.setTextColor(getResources().getColor(R.color.color_type_4));
        }
        if (strength == 3) {
            mStrengthTextView.setText(R.string.setting_admin_password_err_strong);
            mStrengthTextView.setTextColor(getResources().getColor(R.color.color_type_1));
        }

        mStrengthTextView.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    private static class ClearClickListener implements OnClickListener {
        private final PasswordEditText view;

        ClearClickListener(PasswordEditText view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Emptying the text fires afterTextChanged on PasswordTextWatcher, which hides this
            // icon.
            view.mEditText.setText("");
        }
    }

    /**
     * The clear icon is shown only while there is text to clear.
     */
    private static class PasswordTextWatcher implements TextWatcher {
        private final PasswordEditText view;

        PasswordTextWatcher(PasswordEditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            view.mClearIv.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Keeps the text as it is: every edit is replaced by the part of the text it would change.
     */
    private static class PasswordInputFilter implements InputFilter {
        private final PasswordEditText view;

        PasswordInputFilter(PasswordEditText view) {
            this.view = view;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example: deleting the last character of abc gives dstart 2 and dend 3, so c is
            // returned and kept; typing at the cursor gives dstart equal to dend, so an empty
            // string comes back and nothing is inserted.
            return dest.subSequence(dstart, dend);
        }
    }

}
