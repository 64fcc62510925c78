/*
 * Holds two request flags: whether to show a dialog and whether it can be cancelled.
 */
package com.jaltatia.cloudrouter.callback;

public class RequestOptions {
    boolean showDialog;
    boolean cancelable;

    /**
     * The one-argument form defaults cancelable to true.
     */
    public RequestOptions(boolean showDialog) {
        this.showDialog = showDialog;
        this.cancelable = true;
    }

    public RequestOptions(boolean showDialog, boolean cancelable) {
        this.showDialog = showDialog;
        this.cancelable = cancelable;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public boolean getShowDialog() {
        return showDialog;
    }
}
