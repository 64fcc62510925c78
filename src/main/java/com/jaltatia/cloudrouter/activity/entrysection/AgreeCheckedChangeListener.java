/*
 * Re-evaluates the register screen's next button whenever the agreement box changes, whether it
 * becomes checked or unchecked.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.widget.CompoundButton;

class AgreeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterCloudAccountActivity activity;

    AgreeCheckedChangeListener(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new checked state is not passed on.
        activity.updateNextButton();
    }
}
