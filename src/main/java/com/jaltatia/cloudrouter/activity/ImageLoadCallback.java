package com.jaltatia.cloudrouter.activity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the plugin's icon once it has been loaded; a failed load keeps the placeholder.
 */
class ImageLoadCallback implements ImageLoader.ImageListener {
    final MarketAppInfoActivity activity;

    ImageLoadCallback(MarketAppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            activity.appIconView.setImageBitmap(response.getBitmap());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
