/*
 * Inflates the error message layout into this linear layout. It also holds a handler that hides
 * the view when it receives message 1.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class ErrorMessageToast extends LinearLayout {

    private LinearLayout toastView;

    public ErrorMessageToast(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        View.inflate(paramContext, R.layout.error_message_toast, this);
        TextView msgTxt=(TextView)findViewById(R.id.error_message_text);

        toastView=this;
    }

    /**
     * The handler is created while the view is constructed, so its messages run on that thread's
     * looper. Removing the other pending 1s means a single hide runs even if several were queued.
     */
    private Handler hideToastHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    removeMessages(1);
                    toastView.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
