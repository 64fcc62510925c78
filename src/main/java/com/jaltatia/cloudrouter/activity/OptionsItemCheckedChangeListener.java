package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Returns the raw key (the button's tag) of the picked option under "value" and closes the picker.
 */
class OptionsItemCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final CloudWanSettingsOptionsItem this$0;

    OptionsItemCheckedChangeListener(CloudWanSettingsOptionsItem this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("value", (String) button.getTag());
        this$0.setResult(Activity.RESULT_OK, intent);
        this$0.finish();
    }
}
