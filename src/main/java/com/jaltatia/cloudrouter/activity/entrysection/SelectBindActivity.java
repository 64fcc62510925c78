/*
 * Lets the user create a new cloud ID, bind an existing one, read an info dialog or skip the step.
 * On create it shows a dialog about skipping. The dialog's buttons go to a listener that is given
 * both the activity and the dialog.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class SelectBindActivity extends BaseAccountActivity {

    /**
     * Left empty so the back key never leaves this screen, and the user has to pick one of the
     * options.
     */
    @Override
    public void onBackPressed() {
        // Back is not available here.
    }

    public void jumpAction(View view) {
        final Intent intent;

        // One handler serves every button and chooses its action by the clicked view's id; an id
        // that matches no case does nothing.
        switch (view.getId()) {
        case R.id.btn_select_bind_create_id:
            intent = new Intent(this, RegisterCloudAccountActivity.class);
            // Bind type 1 is passed under RegisterCloudAccountActivity.EXTRA_BIND_TYPE.
            intent.putExtra(RegisterCloudAccountActivity.EXTRA_BIND_TYPE, 1);
            startActivity(intent);
            break;
        case R.id.btn_select_bind_bind_id:
            AppUtil.startActivity(this, AccountBindDutActivity.class);
            break;
        case R.id.btn_select_bind_info:
            WarningDialog infoDialog = new WarningDialog(this);
            infoDialog.show();
            break;
        case R.id.btn_select_bind_hop:
            AppUtil.restartInitAppType4(SelectBindActivity.this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_select_bind);
        // This dialog is shown each time onCreate runs, including after the activity is recreated.
        WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.select_bind_hop_notice_1);
        dialog.setContentText(R.string.select_bind_hop_notice_2);
        dialog.getLeftButton().setText(R.string.dialog_no_hop);
        dialog.getRightButton().setText(R.string.dialog_hop);
        dialog.setButtonClickListener(new SelectBindHopDialogListener(this, dialog));
        dialog.show();
    }
}
