/*
 * Reacts to the bottom list dialog shown by ActionSheetRunnable: selecting an option dismisses the
 * dialog and passes its position as an Integer to the JavaScript callback, while cancelling only
 * dismisses it and never calls the callback.
 */
package com.jaltatia.reactnative.rctmodule;

import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;

class ActionSheetItemListener implements BottomListDialogFragment.OptionListener {

    final BottomListDialogFragment dialog;

    final ActionSheetRunnable runnable;

    ActionSheetItemListener(ActionSheetRunnable runnable,
                            BottomListDialogFragment dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onOptionSelected(int optionIndex) {
        dialog.dismiss();
        runnable.callback.invoke(new Integer(optionIndex));
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
