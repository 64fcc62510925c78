/*
 * Sets up a cloud session and opens the feedback screen, then waits for the cloud's two messages
 * to be listed. It sends a new message and checks that the cloud service recorded it with the
 * stored phone number as the contact.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older feedback thread: the cloud's reply is listed, a message goes out with the contact. */
public class FeedbackActivityTest extends StandInTestBase {
    @Test
    public void listsTheReplyAndSendsWithTheContact() {
        Sessions.cloud();
        // The phone number saved in preferences is what the sent message carries as phoneNumber.
        PreferenceHelper.setPhone("5551234");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list = feedback.findViewById(R.id.listvu_feedback_msg);
        // Two entries load from the cloud. The reply checked is the second one, at position 1.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Thanks for your feedback.", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.company_item_msg_tv)).getText().toString());

        ((EditText) feedback.findViewById(R.id.edt_feedback_msg)).setText("Wi-Fi drops at night");
        feedback.findViewById(R.id.feedback_send_msg).performClick();
        // Sending brings the list from 2 to 4 rows. The service's feedback array holds the message
        // as its last element, read under the service's lock.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        synchronized (cloud.service()) {
            JsonArray sent = cloud.service().state().getAsJsonArray("feedback");
            JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
            assertEquals("Wi-Fi drops at night", last.get("msg").getAsString());
            assertEquals("5551234", last.get("phoneNumber").getAsString());
        }
    }
}
