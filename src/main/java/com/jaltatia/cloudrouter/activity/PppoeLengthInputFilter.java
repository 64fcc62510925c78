package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an editor's text to the screen's maxLength characters; the part of an input that would
 * pass the limit is dropped.
 */
class PppoeLengthInputFilter implements InputFilter {
    final CloudWanSettingsPppoeOptions activity;

    PppoeLengthInputFilter(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = activity.maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
