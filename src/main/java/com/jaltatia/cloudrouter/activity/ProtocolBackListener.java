package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the registration agreement: closes the screen.
 */
class ProtocolBackListener implements View.OnClickListener {
    final CloudRegistrationProtocolActivity activity;

    ProtocolBackListener(CloudRegistrationProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.backAction(v);
    }
}
