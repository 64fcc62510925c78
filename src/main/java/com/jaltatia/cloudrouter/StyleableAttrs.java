package com.jaltatia.cloudrouter;

/**
 * Attribute arrays of the custom views. Each view reads its array by index, so the attributes of
 * each declare-styleable in res/values/attrs.xml must stand in the order the view reads them.
 */
public final class StyleableAttrs {

    public static final int[] DoubleTextImageViewItem = R.styleable.DoubleTextImageViewItem;
    public static final int[] TextImageViewItem = R.styleable.TextImageViewItem;
    public static final int[] TextViewItem = R.styleable.TextViewItem;
    public static final int[] WeekDayPicker = R.styleable.WeekDayPicker;
    public static final int[] LinearProgressBar = R.styleable.LinearProgressBar;
    public static final int[] PasswordEdittext = R.styleable.PasswordEdittext;
    public static final int[] TextEditWidget = R.styleable.TextEditWidget;

    private StyleableAttrs() {
    }
}
