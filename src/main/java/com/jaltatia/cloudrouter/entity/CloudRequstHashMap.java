package com.jaltatia.cloudrouter.entity;

import java.util.HashMap;

/**
 * Request parameters, serialized to JSON; values may be strings or nested maps.
 */
public class CloudRequstHashMap extends HashMap<String, Object> {
}
