package com.jaltatia.cloudrouter.activity.adapter;

import android.view.View;

import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;

/**
 * Told when the add button of a found extender's row is tapped; view is that button.
 */
public interface ExtenderAddListener {
    void addExtender(CloudHyfiExtBean ext, int position, View view);
}
