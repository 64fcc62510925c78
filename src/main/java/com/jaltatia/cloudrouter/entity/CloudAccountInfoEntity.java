package com.jaltatia.cloudrouter.entity;

import org.json.JSONObject;

/**
 * The cloud account a router is bound to, as the router's cloud_config bind section names it.
 */
public class CloudAccountInfoEntity {
    public String username;

    /** Reads the bind section's username; an absent one gives null. */
    public static CloudAccountInfoEntity fromJson(JSONObject json) {
        CloudAccountInfoEntity entity = new CloudAccountInfoEntity();
        entity.username = json.optString("username", null);
        return entity;
    }
}
