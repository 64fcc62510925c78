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
    final CloudWlanHostSettings this$0;
    final LinearLayout layout;

    OptionsClickListener(CloudWlanHostSettings this$0, LinearLayout layout) {
        this.this$0 = this$0;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWlanHostSettingsOptions.class);
        intent.putExtra("wifitype", Integer.parseInt(layout.getTag().toString()));
        intent.putExtra("wifi", CloudWlanHostSettings.entityFromLayout(this$0, layout));
        this$0.startActivityForResult(intent, 0);
    }
}
