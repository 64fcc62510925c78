package com.jaltatia.cloudrouter.activity;

import android.text.Editable;

/**
 * Shows the KB/s unit after the upload limit while it holds a number, and hides it otherwise.
 */
class UpLimitTextChanger extends LimitTextChanger {

    UpLimitTextChanger(HostInfoBandwidthActivity activity) {
        super(activity);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateUnit(activity.upLimitWidget.getEditTextWidget());
    }
}
