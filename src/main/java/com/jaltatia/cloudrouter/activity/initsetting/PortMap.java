/*
 * Serializable holder for a map from port key to display name, carried in a Bundle to PortDialog.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import java.io.Serializable;
import java.util.HashMap;

public class PortMap implements Serializable {
    public HashMap<String, String> ports = new HashMap<>();

    public HashMap<String, String> getPorts() {
        return ports;
    }
}
