/*
 * Lets the user pick weekdays from seven round toggle labels, Monday through Sunday, and holds the
 * choice as a bit mask where bit 0 is Monday and bit 6 is Sunday. A click flips one bit and
 * repaints that day, unless the click would drop the number of selected days below the minimum.
 * Callers read or replace the whole mask. The mask goes through view state saving, and a restore
 * repaints every day. Height is forced to a fixed dimension unless the parent gives an exact one.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;
import com.jaltatia.cloudrouter.util.ToastUtil;

public class WeekDayPicker extends LinearLayout {

    private TextView[] dayViews = new TextView[7];
    private int selectedBgColor;
    private int selectedTextColor;
    private int unselectedBgColor;
    private int unselectedTextColor;
    /**
     * Bit i mirrors dayViews[i]; the mask starts empty, so no day is selected until a click or
     * setSelectMask.
     */
    private int selectMask = 0;
    private int minSelectCount = 1;

    public WeekDayPicker(Context context) {
        this(context, null);
    }

    public WeekDayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekDayPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        View view = LayoutInflater.from(context).inflate(R.layout.view_weekday_picker, this, true);
        // With attachToRoot true the inflater returns this picker, so the white background is set
        // on the picker itself.
        view.setBackgroundColor(getResources().getColor(R.color.white));

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.WeekDayPicker);
        // Indices 0 to 3 are the selected background, selected text, unselected background and
        // unselected text colours; with null attrs, as from the shorter constructors, the resource
        // defaults apply.
        selectedBgColor = a.getColor(0, getResources().getColor(R.color.blue_dark));
        selectedTextColor = a.getColor(1, getResources().getColor(R.color.white));
        unselectedBgColor = a.getColor(2, getResources().getColor(R.color.light_gray_6));
        unselectedTextColor = a.getColor(3, getResources().getColor(R.color.black_60));
        a.recycle();

        int[] ids = new int[]{
                R.id.week_day_picker_monday,
                R.id.week_day_picker_tuesday,
                R.id.week_day_picker_wednesday,
                R.id.week_day_picker_thursday,
                R.id.week_day_picker_friday,
                R.id.week_day_picker_saturday,
                R.id.week_day_picker_sunday
        };

        final String[] days = {
                getContext().getString(R.string.host_settings_ruler_repeat_mon_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_tue_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_web_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_thu_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_fri_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_sat_simple),
                getContext().getString(R.string.host_settings_ruler_repeat_sun_simple)
        };

        for(int i = 0; i < ids.length; i ++){
            dayViews[i] = (TextView) view.findViewById(ids[i]);
            dayViews[i].setText(days[i]);
            dayViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The mask is still zero here, so each day is painted in the unselected colours.
            updateDay(i);

            // Copied to a final local so each listener keeps its own day's index.
            final int dayIndex = i;
            dayViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = (selectMask & ((1) << dayIndex)) != 0;
                    // Deselecting is refused when it would leave fewer than minSelectCount days:
                    // with the default of one and only Monday selected, clicking Monday shows a
                    // toast and changes nothing; selecting a day is never blocked.
                    if (isSelected && getSelectCount() <= minSelectCount){
                        ToastUtil.showToast("至少选中一天");
                        return;
                    }
                    // XOR flips only this day's bit; mask 0b0001 with Wednesday (index 2) becomes
                    // 0b0101.
                    selectMask = selectMask ^ (1 << dayIndex);
                    updateDay(dayIndex);
                }
            });
        }
    }

    private Drawable createCircleDrawable(float width, float height, int color){
        Shape shape = new OvalShape();
        shape.resize(width, height);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        // The colour goes in as an ADD colour filter on the oval's paint, not as its fill colour.
        drawable.setColorFilter(color, PorterDuff.Mode.ADD);
        return drawable;
    }

    private void updateAllDays(){
        for(int i = 0; i < dayViews.length; i ++) {
            updateDay(i);
        }
    }

    private void updateDay(int dayIndex){
        boolean isSelected = (selectMask & ((1) << dayIndex)) != 0;

        // A new circle of this square size replaces the background on every update.
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.week_day_picker_text_view_size);
        if (isSelected){
            dayViews[dayIndex].setTextColor(selectedTextColor);
            dayViews[dayIndex].setBackground(createCircleDrawable(size, size, selectedBgColor));
        }else{
            dayViews[dayIndex].setTextColor(unselectedTextColor);
            dayViews[dayIndex].setBackground(createCircleDrawable(size, size, unselectedBgColor));
        }
    }

    private int getSelectCount(){
        int count = 0;
        int mask = selectMask;
        // Clearing the lowest set bit on each pass counts the set bits: 0b0101 becomes 0b0100 and
        // then 0, giving 2; the loop runs only while the mask is positive.
        while(mask > 0){
            mask &= mask - 1;
            count ++;
        }
        return count;
    }

    public int getSelectMask() {
        return selectMask;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any mode other than EXACTLY, such as the AT_MOST that wrap_content gives, is replaced
        // with the fixed picker height; width is left to the parent.
        if (heightMode != MeasureSpec.EXACTLY){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getContext().getResources()
                                    .getDimensionPixelOffset(R.dimen.week_day_picker_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the mask comes back; minSelectCount and the colours are set at construction or by
        // callers.
        this.selectMask = savedState.selectMask;
        updateAllDays();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectMask = selectMask;
        return savedState;
    }

    public void setMinSelectCount(int count){
        this.minSelectCount = count;
    }

    public void setSelectMask(int selectMask) {
        // Takes the mask as given, without the minimum-count check that clicks apply, then
        // repaints all seven days.
        this.selectMask = selectMask;
        updateAllDays();
    }

    static class SavedState extends BaseSavedState {
        int selectMask;

        public SavedState(Parcel source) {
            super(source);
            selectMask = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state, in the same order the Parcel constructor reads
            // it back.
            out.writeInt(selectMask);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
