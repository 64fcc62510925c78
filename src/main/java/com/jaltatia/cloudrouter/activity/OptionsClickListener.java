package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A band's options row: opens that band's options with the band key (the layout's tag) as
 * "wifitype" and the band's settings as shown as "wifi"; the result comes back to
 * onActivityResult.
 */
class OptionsClickListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;
    final LinearLayout layout;

    OptionsClickListener(CloudWlanHostSettings activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWlanHostSettingsOptions.class);
        intent.putExtra("wifitype", Integer.parseInt(layout.getTag().toString()));
        intent.putExtra("wifi", CloudWlanHostSettings.entityFromLayout(activity, layout));
        activity.startActivityForResult(intent, 0);
    }
}
