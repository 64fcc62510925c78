/*
 * Builds a plain activity and shows a WarningDialog made by create(). It checks that the
 * one-button row is visible with its middle button reading OK and the two-button row is hidden,
 * then switches to mode 2 and checks that the two rows swap visibility.
 */
package com.jaltatia.cloudrouter.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's notice dialog: create() gives one OK button; two-button mode swaps the rows. */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest {
    @Test
    public void buttonModeShowsOneOrTwoButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WarningDialog dialog = WarningDialog.create(activity);
        dialog.setContentText("Router rebooting");
        // The dialog is shown before findViewById, because a dialog's content view is set up when
        // it is first created, which show() triggers.
        dialog.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_dialog_one_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_dialog_two_button).getVisibility());
        assertEquals("OK", dialog.getMiddleButton().getText().toString());

        // Visibility is read straight after setButtonMode with no looper step, so the mode change
        // has to update the rows at once.
        dialog.setButtonMode(2);
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_dialog_one_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_dialog_two_button).getVisibility());
    }
}
