/*
 * Input-dialog handler for renaming an extender through the cloud API. OK with a non-blank name
 * closes the dialog and calls setHyfiName asynchronously. The callback then reloads the list
 * through the fragment or shows a failure toast. Any other button only closes the dialog.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.InputDialog;

/**
 * The rename dialog: OK sends the new name (URL-encoded, as the router keeps names) for the
 * extender idx and reloads the list; an empty name is refused in the dialog. Cancel just closes.
 */
class RenameHyfiConfirmListener implements InputDialog.InputConfirmListener {
    final TerminalHyfiFragment fragment;
    final String idx;
    final InputDialog dialog;

    RenameHyfiConfirmListener(TerminalHyfiFragment fragment, String idx, InputDialog dialog) {
        this.fragment = fragment;
        this.idx = idx;
        this.dialog = dialog;
    }

    public void onConfirm(View v, String text) {
        // Any view other than the OK button counts as cancel.
        if (v != dialog.getOkButton()) {
            dialog.dismiss();
            return;
        }
        // Because of trim, a name of only spaces counts as empty. The dialog stays open with the
        // error so the user can correct the name.
        if (text.trim().length() == 0) {
            dialog.showError(fragment.getString(R.string.hyfi_name_empty));
            return;
        }
        dialog.dismiss();
        // The untrimmed text is sent, so leading or trailing spaces stay part of the name.
        CloudApi.setHyfiName(fragment.getActivity(), true, null, idx, CommonUtils.urlEncode(text),
                new AbstractApiCallback<Object>() {
                    @Override
                    protected void onResponse(ApiResponse<Object> response) {
                        // Error code 0 is success. The new name only shows once loadHyfiList has
                        // read the list again.
                        if (response.error.code == 0) {
                            fragment.loadHyfiList();
                        } else if (fragment.getActivity() != null) {
                            fragment.showToast(fragment.getActivity().getString(R.string.hyfi_rename_fail));
                        }
                    }
                });
    }
}
