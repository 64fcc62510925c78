/*
 * A package-private Runnable whose run body is empty, so running it has no effect.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

class ReconnectRunnable implements Runnable {

    @Override
    public void run() {

    }
}
