/*
 * Non-cancelable dialog with two buttons and a tips line; it sets no click handlers, so callers
 * attach them through the button getters.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class ResetWarningDialog extends Dialog {

    private Button leftButton;
    private Button rightButton;
    private TextView tipsView;

    public ResetWarningDialog(Context context) {
        super(context,R.style.custom_dialog);
        setContentView(R.layout.dialog_reset_warning);
        initViews();
        setCancelable(false);
    }

    private void initViews(){
        leftButton = (Button) findViewById(R.id.btn_dialog_warning_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_warning_right);
        tipsView = (TextView) findViewById(R.id.router_reset_tips_tv);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * The tips view is looked up in the constructor, so this works at any time after construction.
     */
    public void setTips(String text){
        tipsView.setText(text);
    }

    public Button getRightButton() {
        return rightButton;
    }
}
