package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a Wi-Fi name to the router's 32 characters; the part of an input that would pass the
 * limit is dropped. band is the band key of the editor (0 = 2.4G, 1 = 5G).
 */
class SsidInputFilter implements InputFilter {
    final CloudWlanHostSettings activity;
    final int band;

    SsidInputFilter(CloudWlanHostSettings activity, int band) {
        this.activity = activity;
        this.band = band;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = 32 - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
