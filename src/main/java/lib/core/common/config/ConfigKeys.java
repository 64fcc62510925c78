package lib.core.common.config;

/**
 * Names in the router's "function" module and the cloud's device query.
 */
public class ConfigKeys {

    /**
     * The section of the "function" module that holds the router's capability flags.
     */
    public static final String FUNCTION_SECTION_NAME = "module_spec";

    /**
     * The device types asked of the cloud's device list: the router types the app keeps.
     */
    public static final String[] DEVICE_QUERY_FIELDS = {"WIRELESSROUTER", "SMARTROUTER", "SMBROUTER", "SMBWIRELESSROUTER"};
}
