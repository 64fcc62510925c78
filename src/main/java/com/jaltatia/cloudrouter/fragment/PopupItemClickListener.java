package com.jaltatia.cloudrouter.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * The more menu: reboot, delete or reset the row it was opened for, each after a confirmation.
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final TerminalWifiSonFragment fragment;

    PopupItemClickListener(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.popupWindow.dismiss();
        if (position == 0) {
            fragment.showRebootConfirm(fragment.pendingBean, fragment.pendingPosition);
        } else if (position == 1) {
            fragment.showDeleteConfirm(fragment.pendingBean, fragment.pendingPosition);
        } else {
            fragment.showResetConfirm(fragment.pendingBean, fragment.pendingPosition);
        }
    }
}
