/*
 * Packages one message string with its fragment so the toast can be posted as a Runnable; run
 * passes only the message to ToastUtil.showToast.
 */
package com.jaltatia.cloudrouter.fragment;

import android.support.v4.app.Fragment;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Shows a fragment's toast on the UI thread.
 */
class ShowToastRunnable implements Runnable {
    final Fragment fragment;
    final String info;

    ShowToastRunnable(Fragment fragment, String info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void run() {
        ToastUtil.showToast(info);
    }
}
