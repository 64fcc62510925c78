package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.text.Spanned;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Length rule of a client's new name: it replaces the dialog's own filters, so it keeps the name
 * within the screen's aliasMaxLength, counting non-ASCII characters as three (the router stores
 * UTF-8). The second constructor argument is not used.
 */
class AliasInputFilter implements InputFilter {
    final InputFilter lengthFilter;

    AliasInputFilter(HostInfoActivity activity, int unused) {
        lengthFilter = CommonUtils.lengthInputFilter(activity.aliasMaxLength);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return lengthFilter.filter(source, start, end, dest, dstart, dend);
    }
}
