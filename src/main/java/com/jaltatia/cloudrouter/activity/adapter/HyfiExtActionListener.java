package com.jaltatia.cloudrouter.activity.adapter;

import android.view.View;

import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;

/**
 * Told when the rename or delete button of a connected extender's row is tapped.
 */
public interface HyfiExtActionListener {
    void onExtDeleteClick(CloudHyfiExtBean ext, int position, View v);

    void onExtRenameClick(CloudHyfiExtBean ext, int position, View v);
}
