/*
 * Shows the speed-test user notice and turns two phrases of one paragraph into links. The
 * privacy-policy text gets a UserAgreementSpan, and the support phone number opens a one-item
 * bottom sheet that can start the phone dialer. Both phrases are coloured dark blue, and the
 * paragraph's text must already contain both of them.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.ColoredClickableSpan;
import com.jaltatia.cloudrouter.widget.UserAgreementSpan;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestUsrNoticeActivity extends TitleBarActivity {
    @Override
    protected void onContentViewReady(View contentView) {
        final TextView paraTv = findViewById(R.id.usr_notice_para5_tv);
        final String paraContent = paraTv.getText().toString();
        String clickPolicy = getString(R.string.user_protocol_privacy_policy);
        final String telephone = getString(R.string.speed_test_usr_notice_telephone1);

        // indexOf finds only the first occurrence of each phrase. If either is absent it returns
        // -1 and the setSpan calls below throw, so the layout text and these strings must match.
        int startIndex = paraContent.indexOf(clickPolicy);
        int index2 = paraContent.indexOf(telephone);
        SpannableString spannableString = new SpannableString(paraContent);

        // Clickable spans respond to taps only because LinkMovementMethod is set on the TextView
        // below.
        spannableString.setSpan(new UserAgreementSpan(SpeedTestUsrNoticeActivity.this, 1), startIndex, startIndex +
                clickPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ColoredClickableSpan span2 = new ColoredClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog(telephone);
            }
        });
        spannableString.setSpan(span2, index2, index2 + telephone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colour spans are laid over both clickable ranges to give them the text_blue_dark colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_dark)), startIndex, startIndex +
                clickPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_dark)), index2, index2 + telephone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        paraTv.setText(spannableString);
        paraTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void dialPhone(String content) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + content);
        intent.setData(data);
        startActivity(intent);
    }

    public void showCallDialog(final String content) {
        final ArrayList<String> callContent = new ArrayList<>();
        // The single option reads as the dial label followed by the number.
        callContent.add(getString(R.string.speed_test_dial) + content);
        final BottomListDialogFragment oDialogFragment = BottomListDialogFragment.show(SpeedTestUsrNoticeActivity.this, BottomListDialogFragment.TAG, callContent);
        oDialogFragment.setTitleText(false, "");
        oDialogFragment.setItemLayout(R.layout.item_dialog_bottom_list_telephone);
        oDialogFragment.setListener(new BottomListDialogFragment.OptionListener() {
            @Override
            public void onOptionSelected(final int position) {
                // The position is not read; any selection dials the number and closes the sheet.
                dialPhone(content);
                oDialogFragment.dismiss();
            }

            @Override
            public void onConfirm() {
                // Confirm and cancel only close the sheet, without dialling.
                oDialogFragment.dismiss();
            }

            @Override
            public void onCancel() {
                oDialogFragment.dismiss();
            }
        });
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_speed_test_usr_notice);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        showBackButton();
    }
}
