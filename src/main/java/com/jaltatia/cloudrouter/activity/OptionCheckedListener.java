package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Hands the picked option's code back: channels are tagged with their number as text, modes and
 * bandwidths with their code.
 */
class OptionCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final CloudWlanHostSettingsOptionsItem this$0;

    OptionCheckedListener(CloudWlanHostSettingsOptionsItem this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        Object tag = button.getTag();
        this$0.finishWithResult(tag instanceof Integer ? (Integer) tag : Integer.parseInt((String) tag));
    }
}
