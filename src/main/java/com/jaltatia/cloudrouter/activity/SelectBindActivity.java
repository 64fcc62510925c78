/*
 * Offers the user a choice of how to bind the router to a cloud account. The hop notice dialog
 * opens as soon as the screen is created. jumpAction sends each of four buttons to registration,
 * binding of an existing account, restarting the init app, or an info dialog. Back is disabled, so
 * leaving happens only through these choices.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class SelectBindActivity extends BaseActivity {

    /**
     * Left empty so the back key cannot dismiss the binding choice.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bind);
        final WarningDialog dialog = new WarningDialog(SelectBindActivity.this);
        dialog.setContentText(R.string.select_bind_hop_notice_1);
        dialog.setSecondaryContentText(R.string.select_bind_hop_notice_2);
        dialog.getLeftButton().setText(R.string.dialog_no_hop);
        dialog.getRightButton().setText(R.string.dialog_hop);
        // SelectBindHopListener is given the dialog so it can close it when either button is
        // pressed.
        dialog.setButtonClickListener(new SelectBindHopListener(this, dialog));
        dialog.show();
    }


    /**
     * Takes the clicked view. Creating an id passes bind type 1 to the registration screen, and
     * the hop button restarts the init app through AppUtil. The info button opens a WarningDialog
     * with no text set on it.
     */
    public void jumpAction(View v) {
        switch (v.getId()) {
            case R.id.btn_select_bind_create_id:
                Intent it = new Intent(SelectBindActivity.this, RegisterCloudAccountActivity.class);
                it.putExtra(RegisterCloudAccountActivity.BIND_TYPE_KEY, 1);
                startActivity(it);
                break;
            case R.id.btn_select_bind_bind_id:
                AppUtil.startActivity(this, AccountBindDutActivity.class);
                break;
            case R.id.btn_select_bind_hop:
                AppUtil.restartInitAppType4(SelectBindActivity.this);
                break;
            case R.id.btn_select_bind_info:
                WarningDialog dialog = new WarningDialog(SelectBindActivity.this);
                dialog.show();
                break;
            default:
                break;
        }
    }
}
