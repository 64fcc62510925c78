package lib.core.router.config;

/**
 * Names in the router's "function" module.
 */
public class ConfigKeys {

    /**
     * The section that holds the router's capability flags.
     */
    public static final String moduleName = "module_spec";
}
