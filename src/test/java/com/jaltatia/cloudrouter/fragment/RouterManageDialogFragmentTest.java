/*
 * Both tests sign in through AccountLoginActivityTest's helper and open the manage sheet from the
 * first row of the device list. They act on the sheet, then check the result in the cloud
 * service's state, and for unbinding also in the router's state. The sheet is a fragment found by
 * the tag router_manage_dialog_tag. The cloud's first device is read as a deep copy taken under
 * the service's monitor, so polling never holds the live JSON while the service changes it.
 */
package com.jaltatia.cloudrouter.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivityTest;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.activity.entrysection.ModifyDeviceAliasActivity;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A router bound to the signed-in account is unbound or renamed from the device list's manage sheet. */
public class RouterManageDialogFragmentTest extends StandInTestBase {

    /** Signs in, then opens the manage sheet of the bound router on the device list. */
    private LocalDeviceActivity openManageSheet() {
        LocalDeviceActivity list = AccountLoginActivityTest.signedInDeviceList();
        RecyclerView devices = list.findViewById(R.id.router_select_list);
        // Only the first row is clicked, so the bound router has to be first in the list.
        devices.getChildAt(0).findViewById(R.id.router_item_more_iv).performClick();
        // The sheet is polled for because it may not yet be attached right after the click.
        waitUntil(() -> list.getFragmentManager().findFragmentByTag("router_manage_dialog_tag") != null);
        return list;
    }

    private static View sheet(LocalDeviceActivity list) {
        // findFragmentByTag returns null before the sheet is attached, and getView would then
        // throw, so this helper is used only after openManageSheet returns.
        return list.getFragmentManager().findFragmentByTag("router_manage_dialog_tag").getView();
    }

    private JsonObject boundDevice() {
        synchronized (cloud.service()) {
            // The deep copy lets the caller read fields after the lock is released without seeing
            // later changes.
            return cloud.service().state().getAsJsonArray("devices").get(0).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void unbindRemovesTheRouterFromTheAccount() {
        sheet(openManageSheet()).findViewById(R.id.router_unbind_tv).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // An empty owner string on the cloud record is the sign of the unbind; the next wait
        // checks that the app has also dropped the device from its remote list.
        waitUntil(() -> boundDevice().get("owner").getAsString().isEmpty());
        waitUntil(() -> MainApplication.deviceManager.getRemoteDevices().isEmpty());
        synchronized (router.router()) {
            // Reading bind_status from the router's cloud_config checks that the unbind reached
            // the router as well as the cloud.
            assertEquals(0, router.state().getAsJsonObject("cloud_config").getAsJsonObject("device_status").get("bind_status").getAsInt());
        }
    }

    @Test
    public void renameSetsTheAliasInTheCloud() {
        LocalDeviceActivity list = openManageSheet();
        sheet(list).findViewById(R.id.router_modify_alias_tv).performClick();
        // The alias screen is started by the list activity, so its intent is taken from the list's
        // shadow once one has been recorded.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ModifyDeviceAliasActivity rename = Robolectric.buildActivity(ModifyDeviceAliasActivity.class, intent).setup().get();
        ((TPCommonEditTextCombine) rename.findViewById(R.id.device_alias_et)).getClearEditText().setText("Office");
        rename.getRightButton().performClick();
        // The cloud's alias is checked only after the rename screen is finishing, the point at
        // which the save is expected to have been sent.
        waitUntil(rename::isFinishing);
        assertEquals("Office", boundDevice().get("alias").getAsString());
    }
}
