/*
 * Screen shown when the extender search fails. Its button opens a confirmation dialog whose right
 * button closes the activity, and onCreate hides the back image.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class InitHyfiSearchFailActivity extends Activity implements View.OnClickListener {
    private Button researchButton;

    private ImageView backImage;

    /**
     * Only the right button finishes the activity; every button dismisses the dialog.
     */
    private void showRetryDialog() {
        final WarningDialog dialog = WarningDialog.create(this);
        dialog.setContentText(getString(R.string.init_hyfi_unbind_warning_title));
        dialog.setContentGravity(Gravity.CENTER);

        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The right button confirms.
                boolean isConfirm = v == dialog.getRightButton();
                if (isConfirm) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Tells the clicked view apart by comparing it with the stored view fields.
        if (view == researchButton) {
            showRetryDialog();
        } else if (view == backImage) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_search_hyfi_fail);
        researchButton = (Button) findViewById(R.id.init_hyfi_research_btn);
        researchButton.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.setting_back);
        // 去掉返回按钮
        backImage.setVisibility(View.GONE);
    }
}
