package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a Wi-Fi text to the router's 64 characters (a hex key); the part of an input that would
 * pass the limit is dropped. band is the band key of the editor (0 = 2.4G, 1 = 5G).
 */
class PasswordInputFilter implements InputFilter {
    final CloudWlanHostSettings activity;
    final int band;

    PasswordInputFilter(CloudWlanHostSettings activity, int band) {
        this.activity = activity;
        this.band = band;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = 64 - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
