/*
 * Error panel with a message line. Callers set the text and change visibility separately, because
 * neither message method changes visibility.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;

public class ErrorTryAgain extends LinearLayout {
    private TextView messageView;

    public ErrorTryAgain(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        // Being clickable, the panel consumes taps so they do not reach views beneath it.
        setClickable(true);
        View.inflate(paramContext, R.layout.error_try_again, this);
        messageView=(TextView)findViewById(R.id.tv_error_try_again);

    }

    public void hide() {
        setVisibility(View.GONE);
    }
    public void showErrorCode(Activity activity,int errorCodeID)
    {
        showErrorMessage(activity, CommonUtils.getStringSafe(errorCodeID));
    }
    public void showErrorMessage(Activity activity, final String message) {
        // Posting through the activity lets background threads call this method. On the UI thread,
        // runOnUiThread runs the update at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }


}
