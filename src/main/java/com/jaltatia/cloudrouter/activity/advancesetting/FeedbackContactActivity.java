/*
 * Collects a contact phone number for feedback and saves it to preferences. Every text change runs
 * ViewUtils.checkPhoneNumber with the input and the warning view. The title bar's right button,
 * relabelled to the save string, runs the same check and stores the text only when it returns
 * true, then shows a toast and finishes.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class FeedbackContactActivity extends TitleBarActivity {

    private ClearEditText phoneInput;

    private TextView phoneWarningText;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_feedback_contact);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        // Both views are bound here because onSetupViews and the save handler use them.
        phoneInput = (ClearEditText) findViewById(R.id.et_feedback_phone_number);
        phoneWarningText = (TextView) findViewById(R.id.phone_warning_tv);
    }

    @Override
    protected void onSetupViews() {
        getBackButton().setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(getResources().getString(R.string.common_save));
        setTitleText(CommonUtils.getStringSafe(R.string.app_settings_feedback_contact_title));

        // Only onTextChanged does work; the other two callbacks are left empty.
        phoneInput.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ViewUtils.checkPhoneNumber(FeedbackContactActivity.this, phoneWarningText, phoneInput);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails, the screen stays open and nothing is saved, so the stored
                // phone changes only through a passing save.
                if(ViewUtils.checkPhoneNumber(FeedbackContactActivity.this, phoneWarningText, phoneInput)){
                    PreferenceHelper.setPhone(phoneInput.getText().toString());
                    ToastUtil.showToast(R.string.action_result_right);
                    finish();
                }
            }
        });
    }
}
