package core.config.cloud.router;

/**
 * Names in the router's "function" module and the cloud's device query.
 */
public class ConfigKeys {

    /**
     * The section of the "function" module that holds the router's capability flags. RouterDevice
     * sets it to "new_module_spec" or "module_spec" before each spec query.
     */
    public static String moduleSpecName = "module_spec";

    /**
     * The device types asked of the cloud's device list: the router types the app keeps.
     */
    public static final String[] deviceColumns = {"WIRELESSROUTER", "SMARTROUTER", "SMBROUTER", "SMBWIRELESSROUTER"};
}
