/*
 * Single-button dialog that turns a numeric error code into a string resource shown as its title;
 * the middle button only dismisses it.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.jaltatia.cloudrouter.R;

public class ErrorDialog extends WarningDialog {

    private Context context;

    public ErrorDialog(Context context,int errorCode) {
        super(context);
        this.context = context;
        setButtonMode(1);
        setErrorCode(errorCode);
        // This replaces the listener set by WarningDialog, so a registered
        // WarningDialogClickListener gets no middle-button clicks.
        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setErrorCode(int errorCode){
        String errorStr = "error_" + Math.abs(errorCode);
        Resources resource = context.getResources();
        // The sign is dropped, so -17 and 17 both look up the string named error_17; a name with
        // no resource gives id 0 and falls back to error_unknown.
        int id = resource.getIdentifier(errorStr, "string", "com.jaltatia.cloudrouter");
        if (id == 0){
            id = R.string.error_unknown;
        }
        setTitleText(id);
        setContentGravity(Gravity.CENTER_HORIZONTAL);
    }

}
