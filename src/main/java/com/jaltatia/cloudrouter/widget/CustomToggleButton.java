/*
 * Expandable header row: a title with an up or down arrow at its right. A tap on the inner toggle
 * area flips the arrow and then notifies a listener. The checked flag doubles as the expanded
 * state that isExpanded reports.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class CustomToggleButton extends RelativeLayout {
    private TextView titleView;
    private boolean checked;
    private Context context;
    private ToggleListener toggleListener;
    private View toggleView;



    /**
     * This constructor inflates no layout, so titleView stays null. getText then returns null, and
     * setText and setChecked only record state without drawing.
     */
    public CustomToggleButton(Context context) {
        super(context);
        this.context=context;
    }

    public String getText(){
        String text=null;
        if(titleView!=null){
            text=titleView.getText().toString();
        }
        return text;
    }

    public void setChecked(boolean check){
        checked=check;
        if(titleView==null) {
            return;
        }

        // Checked shows the up arrow and unchecked the down arrow, each with 3px padding. Either
        // one replaces any other compound drawables on the title.
        if(checked) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.icon_drop_list_device_group_up);
            titleView.setCompoundDrawablePadding(3);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null,null,arrow,null);

        } else {
            Drawable arrow=context.getResources().getDrawable(R.drawable.icon_drop_list_device_group_down);
            titleView.setCompoundDrawablePadding(3);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null,null,arrow,null);
        }
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // Views are looked up only in this constructor, so only instances created with attributes
        // get a working title and toggle area.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_toggle_button, this);
        titleView=(TextView)findViewById(R.id.title);
        View divider=findViewById(R.id.verticalDivider);
        toggleView=findViewById(R.id.rlCusToggle);

        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so that setChecked draws the new state. The listener
                // is called without a null check, so setOnToggleListener must run before the first
                // tap.
                checked=!checked;
                setChecked(checked);
                toggleListener.onClick(CustomToggleButton.this);
            }
        });

    }



    public boolean isExpanded(){
        return checked;
    }

    public void setOnToggleListener(ToggleListener listener){
        this.toggleListener=listener;
    }

    public void setText(String s){
        if(titleView!=null){
            titleView.setText(s);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ToggleListener{
        void onClick(View v);
    }

}
