/*
 * Holds a plugin name, a plugin version and a webcore version. setText fills them one tag at a
 * time, choosing the field by matching the tag name against the XML_TAG_ constants. toString lays
 * out all three in a framed text block.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.util.LogUtil;

public class VersionInfo {

    public static final String XML_TAG_PLUGIN_NAME = "plugin_name";
    public static final String XML_TAG_PLUGIN_VERSION = "plugin_version";
    public static final String XML_TAG_WEBCORE_VERSION = "webcore_version";

    public String pluginName;
    public String pluginVersion;
    public String webcoreVersion;

    /**
     * set text by tag name
     * 
     * @param tagName
     * @param tagText
     * @return true if the tag set successful, otherwise the names are unknown or default, return
     *         false
     */
    public boolean setText(String tagName, String tagText) {
        // A null name or null text returns false before anything is logged or assigned.
        if (tagName == null) {
            LogUtil.info("Error null name.");
            return false;
        }

        if (tagText == null) {
            LogUtil.info("Error null value.");
            return false;
        }

        LogUtil.debug("setText, name=" + tagName + ";value=" + tagText);

        // Tags match exactly and case-sensitively. An unknown tag changes no field and returns
        // false, and a repeated tag overwrites the earlier value.
        if (tagName.equals(XML_TAG_PLUGIN_NAME)) {
            pluginName = tagText;
        } else if (tagName.equals(XML_TAG_PLUGIN_VERSION)) {
            pluginVersion = tagText;
        } else if (tagName.equals(XML_TAG_WEBCORE_VERSION)) {
            webcoreVersion = tagText;
        } else {
            // default case, do nothing
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Fields that setText never filled are printed as "null".
        String result = "";
        result += "\n\n";
        result += "-------";
        result += "  Version info  ";
        result += "-------\n";
        result += "pluginName :" + pluginName + "\n";
        result += "pluginVersion :" + pluginVersion + "\n";
        result += "webcoreVersion :" + webcoreVersion + "\n";
        result += "\n\n";
        result += "------";
        result += " Version info end  ";
        result += "-------\n";

        return result;
    }
}
