package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Shows the client's stored limits: a limit of 0 as the "not limit" text without unit, others as
 * the number with the unit.
 */
class RefreshViewTask implements Runnable {
    final TerminalBandwidthActivity activity;

    RefreshViewTask(TerminalBandwidthActivity activity) {
        this.activity = activity;
    }

    private void show(ClearEditText editText, int limit) {
        if (limit == 0) {
            editText.setText(R.string.host_settings_not_limit);
            activity.clearUnitDrawable(editText);
        } else {
            editText.setText(Integer.toString(limit));
            activity.setUnitDrawable(editText);
        }
    }

    public void run() {
        show(activity.upLimitInput.getEditTextWidget(), activity.host.up_limit);
        show(activity.downLimitInput.getEditTextWidget(), activity.host.down_limit);
    }
}
