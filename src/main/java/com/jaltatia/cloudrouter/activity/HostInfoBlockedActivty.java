/*
 * Shows the details of one blocked host: the URL-decoded hostname in an editable field and the MAC
 * as a read-only row. The title bar has a save button, and the screen also has an unblock button.
 * The host arrives as the serializable "host" intent extra. Back, save and unblock clicks each go
 * to a listener object that is given this activity.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.Button;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.TextEditWidget;
import com.jaltatia.cloudrouter.widget.TextViewItem;

public class HostInfoBlockedActivty extends BaseActivity2 {
    TextEditWidget hostnameEdit;
    private TextViewItem macItem;
    private Button unblockButton;
    RouterHostInfoBean hostInfo;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_info_blocked);
    }

    @Override
    protected void onContentViewReady(View parent) {
        hostnameEdit = (TextEditWidget) findViewById(R.id.tew_host_info_blocked_hostname);
        macItem = (TextViewItem) findViewById(R.id.tvi_host_info_blocked_mac);
        unblockButton = (Button) findViewById(R.id.btn_host_info_not_blocked);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.device_detail);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);

        // hostInfo must already be set by onSetupData at this point; a missing "host" extra leaves
        // it null, and these lines would throw.
        hostnameEdit.setEditText(CommonUtils.urlDecode(hostInfo.hostname));
        macItem.setRightText(hostInfo.mac);

    }

    @Override
    protected void onSetupData() {
        // The "host" key matches the extra put by HostBlockedList.jumpAction.
        hostInfo = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new HostInfoBackListener(this));
        getRightButton().setOnClickListener(
                new HostInfoSaveListener(this));
        unblockButton.setOnClickListener(
                new HostInfoUnblockListener(this));
    }
}
