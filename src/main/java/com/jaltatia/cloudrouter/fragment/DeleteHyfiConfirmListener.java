/*
 * Answers the delete prompt for one extender row. The dialog always closes, and only the right
 * button starts the delete.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The delete prompt: OK (right) deletes ext, whose row is at position; cancel just closes.
 */
class DeleteHyfiConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalHyfiFragment fragment;
    final WarningDialog dialog;
    final CloudHyfiExtBean ext;
    final int position;

    DeleteHyfiConfirmListener(TerminalHyfiFragment fragment, WarningDialog dialog, CloudHyfiExtBean ext, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.ext = ext;
        this.position = position;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v == dialog.getRightButton()) {
            // ext and position are stored on the fragment before deleteSelectedExt, so
            // DeleteHyfiCallback can find the row to remove after the router replies.
            fragment.selectedExt = ext;
            fragment.pendingIndex = position;
            fragment.deleteSelectedExt();
        }
    }
}
