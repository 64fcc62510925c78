/*
 * Holds the plugin counts as the router sends them, as strings. Each getter turns its count into
 * an int only when it is called, so a count the reply left out stays null until read.
 */
package com.jaltatia.cloudrouter.entity;

/**
 * Plugin counts read from the router's plugin_config, kept as text; the getters parse them.
 */
public class PluginCountEntity {
    public String not_installed;
    public String pre_installed;
    public String manual_installed;
    public String can_update;
    public String pre_updating;
    public String good_num;
    public String excellent_num;

    /**
     * Each getter uses Integer.parseInt, so a null or non-numeric count throws
     * NumberFormatException rather than giving 0.
     */
    public int getNotInstalled() {
        return Integer.parseInt(not_installed);
    }

    public int getPreInstalled() {
        return Integer.parseInt(pre_installed);
    }

    public int getManualInstalled() {
        return Integer.parseInt(manual_installed);
    }

    public int getCanUpdate() {
        return Integer.parseInt(can_update);
    }

    public int getPreUpdating() {
        return Integer.parseInt(pre_updating);
    }

    public int getGoodPluginsNum() {
        return Integer.parseInt(good_num);
    }

    public int getExcellentNum() {
        return Integer.parseInt(excellent_num);
    }
}
