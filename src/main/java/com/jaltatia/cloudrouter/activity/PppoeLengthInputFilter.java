package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an editor's text to the screen's maxLength characters; the part of an input that would
 * pass the limit is dropped.
 */
class PppoeLengthInputFilter implements InputFilter {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeLengthInputFilter(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = this$0.maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
