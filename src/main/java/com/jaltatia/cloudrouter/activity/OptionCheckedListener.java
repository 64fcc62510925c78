package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Hands the picked option's code back: channels are tagged with their number as text, modes and
 * bandwidths with their code.
 */
class OptionCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final CloudWlanHostSettingsOptionsItem activity;

    OptionCheckedListener(CloudWlanHostSettingsOptionsItem activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        Object tag = button.getTag();
        activity.finishWithResult(tag instanceof Integer ? (Integer) tag : Integer.parseInt((String) tag));
    }
}
