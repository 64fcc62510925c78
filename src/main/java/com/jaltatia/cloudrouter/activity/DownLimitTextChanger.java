package com.jaltatia.cloudrouter.activity;

import android.text.Editable;

/**
 * Shows the KB/s unit after the download limit while it holds a number, and hides it otherwise.
 */
class DownLimitTextChanger extends LimitTextChanger {

    DownLimitTextChanger(HostInfoBandwidthActivity activity) {
        super(activity);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateUnit(activity.downLimitWidget.getEditTextWidget());
    }
}
