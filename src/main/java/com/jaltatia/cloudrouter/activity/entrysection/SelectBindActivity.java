package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.util.ActivityUtil;
import com.jaltatia.cloudrouter.widget.ConfirmDialog;
import com.jaltatia.cloudrouter.widget.InfoDialog;

/**
 * Lets the user create a cloud ID, bind an existing one, show info, or skip binding.
 */
public class SelectBindActivity extends BaseAccountActivity {

    /**
     * This empty override swallows back presses, so one of the buttons must be used to leave.
     */
    @Override
    public void onBackPressed() {
        // Back is not available here.
    }

    public void jumpAction(View view) {
        final Intent intent;

        switch (view.getId()) {
        case R.id.btn_select_bind_create_id:
            intent = new Intent(this, RegisterCloudAccountActivity.class);
            // Bind type 1 goes under EXTRA_BIND_TYPE. The password step reads the same key from
            // its own extras.
            intent.putExtra(RegisterCloudAccountActivity.EXTRA_BIND_TYPE, 1);
            startActivity(intent);
            break;
        case R.id.btn_select_bind_bind_id:
            ActivityUtil.launch(this, AccountBindDutActivity.class);
            break;
        case R.id.btn_select_bind_info:
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.show();
            break;
        case R.id.btn_select_bind_hop:
            ActivityUtil.skipBinding(SelectBindActivity.this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_select_bind);
        // The skip notice is shown every time this activity is created, before the user has
        // pressed any button.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(R.string.select_bind_hop_notice_1);
        dialog.setMessageText(R.string.select_bind_hop_notice_2);
        dialog.getCancelButton().setText(R.string.dialog_no_hop);
        dialog.getConfirmButton().setText(R.string.dialog_hop);
        dialog.setDialogListener(new SelectBindHopDialogListener(this, dialog));
        dialog.show();
    }
}
