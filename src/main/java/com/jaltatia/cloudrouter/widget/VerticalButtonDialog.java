/*
 * Non-cancelable dialog with three stacked buttons that all report to one listener. The listener
 * receives the clicked view, so it tells the buttons apart by comparing with getTopButton and
 * getMiddleButton or by view id.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jaltatia.cloudrouter.R;

public class VerticalButtonDialog extends Dialog implements View.OnClickListener {


    private Button topButton;
    private Button middleButton;
    private Button bottomButton;

    /**
     * Set after construction; each call replaces the previous listener.
     */
    private VerticalButtonClickListener listener;

    public VerticalButtonDialog(Context context) {
        super(context,R.style.custom_dialog);
        setContentView(R.layout.dialog_vertical_button);
        initViews();
        initListeners();
        setCancelable(false);
    }

    private void initViews(){
        topButton = (Button) findViewById(R.id.btn_dialog_warning_top);
        middleButton = (Button) findViewById(R.id.btn_dialog_warning_middle);
        bottomButton = (Button) findViewById(R.id.btn_dialog_warning_bottom);
    }

    private void initListeners(){
        topButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    public Button getTopButton() {
        return topButton;
    }

    public Button getMiddleButton() {
        return middleButton;
    }

    public void setOnButtonClickListener(VerticalButtonClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while no listener is set are ignored.
        if(listener!=null){
            listener.onButtonClick(v);
        }
    }

    public interface VerticalButtonClickListener{
        void onButtonClick(View v);
    }
}
