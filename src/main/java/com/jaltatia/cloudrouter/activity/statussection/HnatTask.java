package com.jaltatia.cloudrouter.activity.statussection;

/**
 * The periodic HNAT check: the speed layout changes only when the HNAT state changed since it was
 * last applied (the speed row is shown exactly when it is not to be hidden).
 */
class HnatTask implements Runnable {
    final TPRouterStatusActivity activity;

    HnatTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final boolean hide = HnatLoadTask.speedHidden();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hide == activity.uploadSpeedValue.isShown()) {
                    activity.applyNoSpeedLayout(hide);
                }
            }
        });
    }
}
