/*
 * Called when a mesh device operation ends. It clears the in-progress flag, then, if the fragment
 * is attached, toasts success or the error message for errorCode and reloads the list.
 */
package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.WifiSonAdapter;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Ends the operation, tells its result and reads the list again.
 */
class OperateCallback implements WifiSonAdapter.OperationCallback {
    final TerminalWifiSonFragment fragment;

    OperateCallback(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void onOperationDone(int operType, int errorCode) {
        // Cleared before the attach check, so the flag resets even when the fragment is detached.
        fragment.setOperationInProgress(false);
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.showToast(errorCode == 0 ? fragment.getString(R.string.wifi_son_operation_done)
                : CommonUtils.getErrorMessage(errorCode));
        fragment.refreshWifiSonList();
    }
}
