/*
 * Main-thread step that BandGuestCheckTask posts; it shows the band guest tips through the
 * listener's adapter.
 */
package com.jaltatia.cloudrouter.fragment;

class ShowBandGuestTipsTask implements Runnable {
    BandGuestCheckTask task;

    ShowBandGuestTipsTask(BandGuestCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.adapter.showBandGuestTips();
    }
}
