/*
 * Runs feedback on a cloud session. Once About opens, the feedback service it started is run by
 * hand, finds the cloud's unread reply and shows a badge on the feedback item. Opening feedback
 * lists the reply and clears the unread flag. The contact screen refuses a number with letters and
 * accepts digits only. Sending adds the message to the list, and the cloud stores it with the
 * contact number and the device model.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openSettingsTab;
import static com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.service.FeedbackService;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Feedback under a cloud login: the reply badge, the replies, the contact number and its check, sending. */
public class FeedbackMsgActivityTest extends StandInTestBase {
    /** The message text of a row of the list (rows are date headers and messages). */
    private static String rowText(ListView list, int row, int textId) {
        // A null convert view makes the adapter build a fresh row for the given position.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void readsTheReplyThenSendsFeedbackWithTheContactNumber() {
        Sessions.cloud();
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_app_setting);
        AboutActivity about = SettingsTabTestBase.follow(settings, AboutActivity.class);
        // the feedback service finds the cloud's unread reply and the feedback item shows its badge
        Intent service;
        // Skips other started services until the feedback service's intent is found.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(FeedbackService.class.getName()));
        // Robolectric does not run started services by itself, so the service is created and
        // started here with start id 1.
        Robolectric.buildService(FeedbackService.class, service).create().startCommand(0, 1);
        DoubleTextImageViewItem item = about.findViewById(R.id.dtiv_cloud_app_settings_feedback);
        // The item's right text is the badge, and it shows only after the service found the reply.
        waitUntil(() -> item.getRightTextView().getVisibility() == View.VISIBLE);

        item.performClick();
        FeedbackMsgActivity feedback = Robolectric.buildActivity(FeedbackMsgActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        ListView list = feedback.findViewById(R.id.listvu_feedback_msg);
        // Two rows: a date header and then the reply.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Thanks for your feedback.", rowText(list, 1, R.id.company_item_msg_tv));
        // Opening the feedback screen with the reply read clears the unread flag.
        assertFalse(PreferenceHelper.hasFeedbackUpdate());

        // the contact number: letters are refused, digits are kept
        feedback.findViewById(R.id.tiv_feedback_contact).performClick();
        FeedbackContactActivity contact = Robolectric.buildActivity(FeedbackContactActivity.class,
                shadowOf(feedback).getNextStartedActivity()).setup().get();
        EditText phone = contact.findViewById(R.id.et_feedback_phone_number);
        phone.setText("555-12ab");
        contact.getRightButton().performClick();
        // "555-12ab" holds letters, so the warning shows and the screen stays open.
        waitUntil(() -> contact.findViewById(R.id.phone_warning_tv).getVisibility() == View.VISIBLE);
        assertFalse(contact.isFinishing());
        phone.setText("5551234");
        contact.getRightButton().performClick();
        // Digits alone are accepted, and the screen finishes straight away.
        assertTrue(contact.isFinishing());

        ((EditText) feedback.findViewById(R.id.edt_feedback_msg)).setText("Wi-Fi drops at night");
        feedback.findViewById(R.id.feedback_send_msg).performClick();
        // Sending adds a date header and the message, so the two rows become four.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Wi-Fi drops at night", rowText(list, 3, R.id.user_item_msg_tv));
        synchronized (cloud.service()) {
            JsonArray sent = cloud.service().state().getAsJsonArray("feedback");
            // The newest stored feedback carries the contact number and this device's model.
            JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
            assertEquals("5551234", last.get("phoneNumber").getAsString());
            assertEquals(MainApplication.cloudDeviceInfo.deviceModel, last.get("deviceModel").getAsString());
        }
    }
}
