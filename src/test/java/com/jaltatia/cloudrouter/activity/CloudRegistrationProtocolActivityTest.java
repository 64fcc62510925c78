/*
 * Opens the registration agreement screen and checks its title and the page its WebView loads. It
 * then fakes a load failure through the WebView's client to bring up the error view, and clicks
 * that view to retry. Finally it checks that the title bar's back button finishes the activity.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older registration agreement screen: its page, the error view that retries, and back. */
public class CloudRegistrationProtocolActivityTest extends StandInTestBase {

    @Test
    public void showsTheAgreementAndRetriesAfterAnError() {
        CloudRegistrationProtocolActivity screen = Robolectric.buildActivity(CloudRegistrationProtocolActivity.class).setup().get();
        assertEquals("Registration agreement", ((TextView) screen.findViewById(R.id.tv_base_title_bar_title)).getText().toString());
        WebView web = screen.findViewById(R.id.wb_cloud_registration_protocol);
        assertEquals("http://src.vendorcloud.example/agreement.html", shadowOf(web).getLastLoadedUrl());

        // Error code -2 is WebViewClient's host lookup failure. Calling the client directly makes
        // the screen react as if the page had failed to load.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://src.vendorcloud.example/agreement.html");
        View error = screen.findViewById(R.id.eta_cloud_registration_protocol_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clicking the error view retries the load: the view hides itself and the WebView is shown
        // again.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        screen.getBackButton().performClick();
        assertTrue(screen.isFinishing());
    }
}
