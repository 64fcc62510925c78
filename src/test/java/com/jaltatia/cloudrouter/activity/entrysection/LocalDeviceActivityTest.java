/*
 * Exercises the local device list with a router reachable on the LAN, with consent held in
 * PreferenceHelper. Each test sets the consent flags before building LocalDeviceActivity, because
 * the agreement dialog comes up instead of the search when consent is missing or a newer agreement
 * version is pending. The listOf helper waits for the RecyclerView to fill before any row is read,
 * so assertions run only after discovery or the bound-device lookup has finished. Other tests
 * follow links out of the screen to the policy page, the how-to-find help and the
 * supported-routers page.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.router.RouterStandIn;

/** The agreement dialogs and the device list: discovery, bound devices, help. */
public class LocalDeviceActivityTest extends StandInTestBase {

    /**
     * Blocks until an adapter is attached and at least one row is laid out; getChildAt only sees
     * laid-out views, so reading earlier would find no rows.
     */
    private static RecyclerView listOf(LocalDeviceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.router_select_list);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discoveryListsTheStandInRouter() {
        PreferenceHelper.setAgreeUserProtocol(true);
        RecyclerView list = listOf(Robolectric.buildActivity(LocalDeviceActivity.class).setup().get());
        assertEquals("Stand-in Router", text(list.getChildAt(0), R.id.router_item_model));
        assertEquals("02-1A-2B-3C-4D-5E", text(list.getChildAt(0), R.id.router_item_ip));
    }

    @Test
    public void agreementLinksOpenThePoliciesAndConsentStartsTheSearch() {
        LocalDeviceActivity activity = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        Spanned content = (Spanned) dialog.getContentView().getText();
        // The second link is expected to cover the privacy policy text, and the assertion checks
        // that before the link is clicked.
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals("Privacy Policy", content.subSequence(content.getSpanStart(links[1]), content.getSpanEnd(links[1])).toString());
        links[1].onClick(dialog.getContentView());
        Intent page = shadowOf(activity).getNextStartedActivity();
        UserAgreementActivity policy = Robolectric.buildActivity(UserAgreementActivity.class, page).setup().get();
        WebView web = policy.findViewById(R.id.wb_cloud_registration_protocol);
        assertEquals("http://src.vendor.example/privacyagreement.html", shadowOf(web).getLastLoadedUrl());

        // declining once asks again; agreeing then records consent and searches
        dialog.getLeftButton().performClick();
        WarningDialog reminder = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals("Agree and continue", reminder.getRightButton().getText().toString());
        reminder.getRightButton().performClick();
        assertTrue(PreferenceHelper.hasAgreedUserProtocol());
        // The filled list is the proof that consent started discovery; the returned view itself is
        // not used.
        listOf(activity);
    }

    @Test
    public void newerAgreementInTheIndexIsAskedForOnTheNextStart() {
        PreferenceHelper.setAgreeUserProtocol(true);
        // Storing version 0 with consent set makes the agreement index fetched at start look
        // newer; the first start only records the pending update and version 1, and the dialog
        // asking again appears on the second start.
        PreferenceHelper.setAgreeUserProtocolVersion(0);
        Robolectric.buildActivity(LocalDeviceActivity.class).setup();
        waitUntil(PreferenceHelper::hasAgreeUserProtocolUpdate);
        assertEquals(1, PreferenceHelper.getAgreeUserProtocolVersion());

        Robolectric.buildActivity(LocalDeviceActivity.class).setup();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("We have updated"));
        dialog.getRightButton().performClick();
        // Accepting the updated agreement clears the pending-update flag.
        assertTrue(!PreferenceHelper.hasAgreeUserProtocolUpdate());
    }

    @Test
    public void signedInListShowsBoundRouterAndItsManageSheet() {
        PreferenceHelper.setAgreeUserProtocol(true);
        // Logging in through CloudApi directly and copying the token and email into preferences
        // puts the app into the signed-in state without going through the login screen.
        CloudApi.loginAccount("user@example.com", "cloud-pass-1", "WirelessRouter_AndroidPhone", "uuid-1");
        PreferenceHelper.setUserEmail("user@example.com");
        PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
        LocalDeviceActivity activity = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        RecyclerView list = listOf(activity);
        // the discovered router is the bound one (same MAC), so it is listed once, under its alias
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Home", text(list.getChildAt(0), R.id.router_item_model));

        list.getChildAt(0).findViewById(R.id.router_item_more_iv).performClick();
        // The manage sheet is a fragment committed asynchronously; idling the main looper runs the
        // pending transaction so findFragmentByTag can find it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sheet = activity.getFragmentManager().findFragmentByTag("router_manage_dialog_tag").getView();
        assertEquals("Bound to user@example.com", text(sheet, R.id.router_binding_id_tv));

        activity.findViewById(R.id.router_how_to_find_device).performClick();
        assertEquals(HowToFindDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRouterFoundOffersTheSupportedRoutersPage() throws Exception {
        // Stopping the router makes discovery end empty so the no-device view shows; a new router
        // is started right after so the field again refers to a running one for the help step.
        router.stop();
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity activity = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        View noDevice = activity.findViewById(R.id.router_select_no_device);
        waitUntil(() -> noDevice.getVisibility() == View.VISIBLE);
        router = RouterStandIn.start();

        activity.findViewById(R.id.router_check_help_tv).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        ShowAvailableDevicesList page = Robolectric.buildActivity(ShowAvailableDevicesList.class, help).setup().get();
        assertEquals("file:///android_asset/show_available_devices_list/index.html",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        page.finish();
    }
}
