/*
 * Sets up a screen for entering a contact phone number to go with feedback. The title bar gets a
 * back button and a submit button. Each click goes to a listener object that is given this
 * activity, and the phone field reports its edits to PhoneTextChanger.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class FeedbackContactActivity extends BaseActivity2 {
    ClearEditText phoneNumberEdit;
    TextView phoneWarningText;

    @Override
    protected void inflateLayout() {
        setContentLayout(R.layout.activity_feedback_contact);
    }

    @Override
    protected void findViews(View parent) {
        phoneNumberEdit = (ClearEditText) findViewById(R.id.et_feedback_phone_number);
        phoneWarningText = (TextView) findViewById(R.id.phone_warning_tv);
    }

    @Override
    protected void initData() {
        getLeftButton().setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(
                getResources().getString(R.string.app_settings_feedback_contact_submit));
        setTitleText(CommonUtils.getStringSafe(R.string.app_settings_feedback_contact_title));
        // Every edit of the phone field is passed to a PhoneTextChanger built with this activity,
        // which owns phoneWarningText.
        phoneNumberEdit.setTextChanger(new PhoneTextChanger(this));
    }

    @Override
    protected void bindListeners() {
        getLeftButton().setOnClickListener(new ContactBackListener(this));
        getRightButton().setOnClickListener(new ContactSubmitListener(this));
    }
}
