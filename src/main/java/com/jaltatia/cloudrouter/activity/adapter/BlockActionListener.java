package com.jaltatia.cloudrouter.activity.adapter;

import android.view.View;

/**
 * Told when the unblock button of a blocked client's row is tapped, with the row's position.
 */
public interface BlockActionListener {
    void onBlockClick(View v, int position);
}
