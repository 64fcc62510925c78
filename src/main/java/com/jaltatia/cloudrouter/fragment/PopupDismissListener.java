/*
 * A PopupWindow dismiss callback bound to one fragment; on dismiss it resets the dim and alpha of
 * the window belonging to the fragment's activity's parent activity.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Undoes the dimming of the parent window that showing the menu set.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final TerminalWifiSonFragment fragment;

    PopupDismissListener(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void onDismiss() {
        // A detached fragment or an activity without a parent has no window to restore, so nothing
        // changes.
        if (fragment.getActivity() == null || fragment.getActivity().getParent() == null) {
            return;
        }
        WindowManager.LayoutParams params = fragment.getActivity().getParent().getWindow().getAttributes();
        params.dimAmount = 0f;
        params.alpha = 1f;
        // The attributes object is edited in place and has to be set back before the window
        // applies the change.
        fragment.getActivity().getParent().getWindow().setAttributes(params);
    }
}
