package com.jaltatia.cloudrouter.fragment;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Keeps control characters (line breaks, tabs) out of a device name and, when maxBytes is above 0,
 * keeps its UTF-8 form within maxBytes. Used by the device and client rename dialogs; the screen that
 * asks for it is handed in and not used.
 */
public class AliasInputFilter implements InputFilter {
    final int maxBytes;

    public AliasInputFilter(Object owner, int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (!Character.isISOControl(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        if (maxBytes > 0) {
            String rest = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            while (kept.length() > 0 && (rest + kept).getBytes(StandardCharsets.UTF_8).length > maxBytes) {
                kept.setLength(kept.length() - 1);
            }
        }
        return kept.length() == end - start ? null : kept.toString();
    }
}
