/*
 * Builds and shows a bottom list dialog for an action sheet request on whatever thread runs it,
 * which TPRctActionSheetAndroidModule makes the UI thread, then attaches an
 * ActionSheetItemListener that reports the choice through the stored callback.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;

import java.util.ArrayList;

class ActionSheetRunnable implements Runnable {

    final ReadableArray options;
    final int cancelButtonIndex;
    final Activity activity;
    final String title;

    final Callback callback;


    ActionSheetRunnable(TPRctActionSheetAndroidModule mod, ReadableArray options, int cancelButtonIndex, Activity activity, String title, Callback callback) {
        super();
        this.options = options;
        this.cancelButtonIndex = cancelButtonIndex;
        this.activity = activity;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<String> items = new ArrayList<>();

        // Drops the entry at cancelButtonIndex, so options [Edit, Delete, Cancel] with index 2
        // show only Edit and Delete. The default -1 drops nothing, and entries after a dropped one
        // shift down by one position.
        for (int i = 0; i < options.size(); i++) {
            if (i != cancelButtonIndex) {
                items.add(options.getString(i));
            }
        }

        BottomListDialogFragment dialog = BottomListDialogFragment.show(activity, BottomListDialogFragment.TAG, items);
        // A null or empty title hides the title area.
        if (TextUtils.isEmpty(title)) {
            dialog.setTitleText(false, "");
        } else {
            dialog.setTitleText(true, title);
        }

        dialog.setListener(new ActionSheetItemListener(this, dialog));
    }
}
