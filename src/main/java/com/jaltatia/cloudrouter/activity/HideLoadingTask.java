package com.jaltatia.cloudrouter.activity;

/**
 * Closes the client details' progress dialog, if one is open.
 */
class HideLoadingTask implements Runnable {
    final HostInfoActivity activity;

    HideLoadingTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
