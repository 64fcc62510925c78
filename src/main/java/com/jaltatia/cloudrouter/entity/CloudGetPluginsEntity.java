package com.jaltatia.cloudrouter.entity;

/**
 * One plugin record from the cloud plugin lists. All values are held as strings.
 */
public class CloudGetPluginsEntity {
    public String pluginId;
    public String name;
    public String version;
    public String size;
    public String author;
    public String tag;
    public String updateLog;
    public String webZipForAppUrl;
    public String descForAppUrl;
    public String icoForAppUrl;
    public String releaseTime;
    public String property;
    public String canUpdate;
    public String excellentImgUrl;
    public String goodIcoUrl;

    /**
     * A record without a plugin id is empty and cannot be merged.
     */
    public boolean checkIllegal() {
        return pluginId == null || pluginId.length() == 0;
    }

    /**
     * Replaces null values with "", so the merged fields can be compared and measured.
     */
    public void checkNull() {
        if (name == null) name = "";
        if (version == null) version = "";
        if (size == null) size = "";
        if (author == null) author = "";
        if (tag == null) tag = "";
        if (updateLog == null) updateLog = "";
        if (webZipForAppUrl == null) webZipForAppUrl = "";
        if (descForAppUrl == null) descForAppUrl = "";
        if (icoForAppUrl == null) icoForAppUrl = "";
        if (releaseTime == null) releaseTime = "";
        if (property == null) property = "";
        if (canUpdate == null) canUpdate = "";
        if (excellentImgUrl == null) excellentImgUrl = "";
        if (goodIcoUrl == null) goodIcoUrl = "";
    }
}
