/*
 * Clickable text span that opens the user agreement screen for its type and draws in the dialog
 * colour without an underline.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.UserAgreementActivity;

public class UserAgreementSpan extends ClickableSpan {

    Context context;
    int type;
    public UserAgreementSpan(Context context, int type){
        this.context = context;
        this.type = type;
    }



    @Override
    public void onClick(View widget) {
        UserAgreementActivity.start(context, type);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Applied on each draw, so the span keeps this colour instead of the default link colour.
        ds.setColor(ContextCompat.getColor(context,R.color.color_dialog_normal));
        ds.setUnderlineText(false);
    }
}
