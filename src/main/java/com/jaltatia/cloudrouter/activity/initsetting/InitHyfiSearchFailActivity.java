/*
 * Screen with a single research button and no way back. onCreate hides the back image, and a press
 * on the research button opens a warning dialog whose button clicks are handled by
 * UnbindDialogListener, which gets this activity and the dialog.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * 无法添加路由器扩展页面
 */
public class InitHyfiSearchFailActivity extends Activity implements View.OnClickListener {


    private Button researchButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_search_hyfi_fail);
        //绑定控件
        researchButton = (Button) findViewById(R.id.init_hyfi_research_btn);
        //注册事件
        researchButton.setOnClickListener(this);
        // The back image is looked up only so it can be hidden; no click listener is attached to
        // it.
        backButton = (ImageView) findViewById(R.id.setting_back);

        //不给退
        backButton.setVisibility(View.GONE);

    }

    private void showUnbindWarning() {
        WarningDialog dialog = WarningDialog.create(this);
        // Unlike the search screen, the title is set with no error code formatted into it.
        dialog.setTitleText(getString(R.string.init_hyfi_unbind_warning_title));
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setButtonClickListener(new UnbindDialogListener(this, dialog));
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        if (v == researchButton) {
            //弹出解绑确认窗口
            showUnbindWarning();
        } else if (v == backButton) {
            finish();
        }
    }

}
