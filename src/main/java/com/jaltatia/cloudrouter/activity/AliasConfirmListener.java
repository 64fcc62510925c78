/*
 * The dialog closes whatever the text. A non-blank name is URL-encoded into the screen's shared
 * host entity and sent through FirmwareApi.setHostInfo. Only a reply with error code 0 puts the
 * plain text in the title.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.InputDialog;

/**
 * OK of the name dialog: a blank name is ignored; otherwise the name is sent to the router and,
 * once taken, becomes the title.
 */
class AliasConfirmListener implements InputDialog.InputConfirmListener {
    final HostInfoActivity activity;
    final InputDialog dialog;

    AliasConfirmListener(HostInfoActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(View v, final String text) {
        // Dismissed before the blank check, so a blank entry also closes the dialog.
        dialog.dismiss();
        if (CommonUtils.isBlank(text)) {
            return;
        }
        // Written into the activity's own hostInfo before the request, so the edit button decodes
        // this name back as its hint.
        activity.hostInfo.hostname = CommonUtils.urlEncode(text);
        FirmwareApi.setHostInfo(activity, true, null, activity.hostInfo, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code == 0) {
                    // text is final so the anonymous callback can capture it.
                    activity.updateAliasText(text);
                }
            }
        });
    }
}
