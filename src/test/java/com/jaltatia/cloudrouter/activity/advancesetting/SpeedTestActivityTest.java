/*
 * Runs the speed test screen against the router's state after loginToRouter(), then its history
 * screen. The start button refuses to run a test until the usage notice checkbox is ticked. Each
 * runTest() click waits until the router has one more history record and the button is enabled
 * again. historyRows() copies the router's speedtest history under the router's lock, and
 * rowCount() counts only its non-null entries.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A speed test on the stand-in router once its notice is accepted, then its history: a note, a delete, clear all. */
public class SpeedTestActivityTest extends SettingsTabTestBase {
    @Test
    public void runsTestAndKeepsHistory() {
        loginToRouter();
        SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        Button start = screen.findViewById(R.id.speed_test_btn);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        // the usage notice is not accepted yet: no test starts
        start.performClick();
        // This click only yields a toast, and no history record is added.
        waitUntil(() -> screen.getString(R.string.speed_test_usr_notice_not_accepted).equals(latestToast()));
        // the user reads the notice, then accepts it
        screen.findViewById(R.id.usr_notice_tv).performClick();
        // Reading the notice opens its own screen, which the test builds from the recorded intent
        // and closes again before ticking the checkbox.
        Robolectric.buildActivity(SpeedTestUsrNoticeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get().finish();
        screen.findViewById(R.id.usr_notice_checkbox).performClick();
        runTest(screen, start);
        runTest(screen, start);
        // These are the figures the screen shows after the second run.
        assertEquals("94.00", ((TextView) screen.findViewById(R.id.rti_download_speed_tv)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(R.id.rti_netDelay_value_tv)).getText().toString());

        screen.getRightButton().performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        SpeedTestHistoryActivity history = Robolectric.buildActivity(SpeedTestHistoryActivity.class, started).setup().get();
        RecyclerView list = history.findViewById(R.id.speed_test_history_list);
        // The list has two children once both recorded runs are listed.
        waitUntil(() -> list.getChildCount() == 2);
        // a note on the first record listed
        list.getChildAt(0).findViewById(R.id.description_layout).performClick();
        InputDialog note = (InputDialog) ShadowDialog.getLatestDialog();
        note.getEditText().setText("evening");
        note.getOkButton().performClick();
        // The wait ends only when the router stores the note and the first row shows it.
        waitUntil(() -> historyRows().toString().contains("\"note\":\"evening\"")
                && "evening".equals(((TextView) list.getChildAt(0).findViewById(R.id.description_tv)).getText().toString()));
        // delete the other record
        list.getChildAt(1).performLongClick();
        // The long click opens a popup window, and its delete item removes that record.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_window_item_delete).performClick();
        waitUntil(() -> rowCount() == 1 && list.getChildCount() == 1);
        assertTrue(historyRows().toString().contains("evening"));
        // clear all
        history.getRightButton().performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // The warning dialog's right button confirms; the list then gives way to the empty layout.
        waitUntil(() -> rowCount() == 0 && history.findViewById(R.id.speed_test_history_list_empty_layout).getVisibility() == View.VISIBLE);
    }

    private void runTest(SpeedTestActivity screen, Button start) {
        // The count is taken first, so the wait holds whatever history already existed.
        int before = rowCount();
        start.performClick();
        waitUntil(() -> rowCount() == before + 1 && start.isEnabled());
    }

    private int rowCount() {
        int rows = 0;
        for (int i = 0; i < historyRows().size(); i++) {
            // Null entries are skipped, so a deleted record does not count even if its slot stays
            // in the array.
            rows += historyRows().get(i).isJsonNull() ? 0 : 1;
        }
        return rows;
    }

    private JsonArray historyRows() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("speedtest").getAsJsonArray("history").deepCopy();
        }
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }
}
