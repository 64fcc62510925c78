package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.database.MarketContentProvider;

/**
 * The plugin's action button: acts on the row's current status and can_update (install, open or
 * update).
 */
class ActionClickListener implements View.OnClickListener {
    final MarketAppInfoActivity activity;

    ActionClickListener(MarketAppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] state = MarketContentProvider.getAppStatusAndCanUpdate(activity.contentResolver, activity.pluginId);
        if (state.length == 2) {
            activity.handleButtonAction(state[1], state[0], (TextView) v, activity.pluginId);
        }
    }
}
