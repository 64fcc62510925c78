package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK unblocks the client of the tapped row: its whole record is sent with blocked cleared, then the
 * list is read again. Either button closes the dialog.
 */
class BlockConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalDeviceFragment fragment;
    final WarningDialog dialog;
    final View view;
    final int position;

    BlockConfirmListener(TerminalDeviceFragment fragment, WarningDialog dialog, View view, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.view = view;
        this.position = position;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() != dialog.getRightButton().getId()) {
            return;
        }
        final RouterHostInfoBean host = fragment.hosts.get(position);
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                RouterSettingsApi.setHostInfo(host.lmac, 0, host.hostname, host.up_limit, host.down_limit, host.limit_time,
                        host.forbid_domain);
                fragment.loadHosts();
            }
        });
    }
}
