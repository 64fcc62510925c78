package com.jaltatia.cloudrouter.fragment;

/**
 * Shows the extender list when it holds an extender, else the empty view with its add button.
 */
class RefreshHyfiUiRunnable implements Runnable {
    final TerminalHyfiFragment fragment;

    RefreshHyfiUiRunnable(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.extAdapter.getExtCount() > 0) {
            fragment.showListView();
        } else {
            fragment.showEmptyView();
        }
    }
}
