package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Returns the raw key (the button's tag) of the picked option under "value" and closes the picker.
 */
class OptionsItemCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final CloudWanSettingsOptionsItem activity;

    OptionsItemCheckedChangeListener(CloudWanSettingsOptionsItem activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("value", (String) button.getTag());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
