package com.jaltatia.cloudrouter.entity.json;

import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;

/**
 * A cloud JSON request: {"method": method, "params": params}.
 */
public class TPJSONRequestObject {
    public String method;
    public CloudRequstHashMap params;

    public TPJSONRequestObject(String method, CloudRequstHashMap params) {
        this.method = method;
        this.params = params;
    }
}
