package com.jaltatia.cloudrouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (run with -Dtest=Start): with the stand-ins running, launches the manifest's launcher
 * activity as a phone does, accepts the agreement, waits for the device list to show the stand-in
 * router, prints the visible texts and writes the screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends StandInTestBase {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent, so the test follows whatever activity the
        // manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // A second of looper time lets tasks the splash posted with a delay run, so it has started
        // its next activity before the intent is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric only records the started intent, so the next activity is built from it by
        // hand.
        LocalDeviceActivity devices = Robolectric.buildActivity(LocalDeviceActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        // The latest shown dialog is taken to be the agreement; the cast throws if another kind
        // was shown last.
        WarningDialog agreement = (WarningDialog) ShadowDialog.getLatestDialog();
        print(agreement.getWindow().getDecorView());
        agreement.getRightButton().performClick();

        RecyclerView list = devices.findViewById(R.id.router_select_list);
        waitUntil(() -> list.getChildCount() > 0);
        View screen = devices.getWindow().getDecorView();
        print(screen);
        // With NATIVE graphics mode the draw call produces real pixels, so the PNG shows the
        // laid-out screen at the size the qualifiers give.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Prints the texts of the visible text views under a view. */
    private static void print(View view) {
        // A hidden group's children are skipped too, because the return comes before the descent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
