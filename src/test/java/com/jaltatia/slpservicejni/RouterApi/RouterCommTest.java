/*
 * Drives the shared RouterComm through RouterSettingsApi and through direct calls. The router test
 * sets the admin password on the router object and points RouterComm at 127.0.0.2. It then checks
 * a failed and a good login, a write and read of hnat main enable against both RouterComm's value
 * and the router's own state, and a host table read. The cloud test fills the login section's user
 * name and password fields before each callCloudMethod, whose request string names those fields as
 * inputs and token as the output.
 */
package com.jaltatia.slpservicejni.RouterApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import java.util.ArrayList;

import org.junit.Test;

/** RouterComm (over the RouterCommJNI stand-in) as RouterSettingsApi and the cloud calls use it. */
public class RouterCommTest extends StandInTestBase {

    @Test
    public void routerLoginSetGetAndTableRead() {
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass-1");
        }
        RouterComm comm = MainApplication.getRouterComm();
        comm.setSlpRouterIP("127.0.0.2");
        // A wrong password returns -40401, and the same code stays in authentication/data/code,
        // where the next line reads it.
        assertEquals(-40401, RouterSettingsApi.loginWithPassword("wrong-pass"));
        assertEquals(-40401, comm.getSlpIntValue("authentication", "data", "code").getIntValue());
        assertEquals(0, RouterSettingsApi.loginWithPassword("admin-pass-1"));
        assertNotEquals("", comm.getToken());
        // The token equals the stok value kept from the login reply.
        assertEquals(comm.getSlpStringValue("login", "null", "stok").getStringValue(), comm.getToken());

        assertEquals(0, RouterSettingsApi.setHnatEnable(false));
        // The query sits between the set and the read, so the value read back comes from a fresh
        // query, and the lock below checks the router's own copy.
        assertEquals(0, RouterSettingsApi.queryHnatMain());
        assertEquals(0, comm.getSlpIntValue("hnat", "main", "enable").getIntValue());
        synchronized (router.router()) {
            assertEquals(0, router.state().getAsJsonObject("hnat").getAsJsonObject("main").get("enable").getAsInt());
        }

        // hosts_info/host_info: 8 slots, 2 of them in use
        assertEquals(0, RouterSettingsApi.queryHostInfo());
        // getMaxNum gives the table's 8 slots, while getRouterHostInfoList returns only the 2 in
        // use, of which index 1 is the second.
        assertEquals(8, comm.getSlpValidInfo("hosts_info", "host_info", -1).getMaxNum());
        ArrayList<RouterHostInfoBean> hosts = RouterSettingsApi.getRouterHostInfoList();
        assertEquals(2, hosts.size());
        assertEquals("Laptop", hosts.get(1).hostname);
    }

    @Test
    public void cloudLogin() {
        RouterComm comm = MainApplication.getRouterComm();
        comm.setCloudStringValue("login", "cloudUserName", "user@example.com");
        comm.setCloudStringValue("login", "cloudPassword", "wrong-pass");
        assertNotEquals(0, comm.callCloudMethod("login in (cloudUserName (cloudPassword out (token", 10));
        // Both fields are set again before the retry, so the call does not depend on what the
        // failed attempt left in them.
        comm.setCloudStringValue("login", "cloudUserName", "user@example.com");
        comm.setCloudStringValue("login", "cloudPassword", "cloud-pass-1");
        assertEquals(0, comm.callCloudMethod("login in (cloudUserName (cloudPassword out (token", 10));
        // After the cloud login, the cloud token, 32 characters long here, is also what getToken
        // returns.
        assertEquals(32, comm.getCloudToken().length());
        assertEquals(comm.getCloudToken(), comm.getToken());
    }
}
