/*
 * Keeps a list of PluginInfo records keyed by plugin_id and merges cloud plugin entries into it.
 * updateCloudPluginFromList finds the record with the matching id or appends a new one.
 * updateCloudPlugin then picks, by UpdateType, one of five copy methods. Each fills either the
 * current fields or the last_* fields (the offered version) and sets the can_update and status
 * flags. A record can therefore gather data over several calls of different types, and
 * fillTagFiled afterwards turns the collected excellent and good image URLs into tags.
 */
package com.jaltatia.cloudrouter.entity;

import java.util.ArrayList;
import java.util.List;

public class PluginsList {
    /**
     * getPluginList hands out this list itself. Only updateCloudPluginFromList is synchronized, so
     * other methods, and callers changing the list, run outside that lock.
     */
    private List<PluginInfo> pluginsList = new ArrayList();

    /**
     * Chooses which copy method updateCloudPlugin runs; passing null makes the switch throw
     * NullPointerException.
     */
    public enum UpdateType {
        CAN_UPDATE,
        INSATLLED,
        NOT_INSTALLED,
        GOOD_PLUGIN,
        EXCELLENT_PLUGIN
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing PluginsList. Every field
     * starts as an empty string, and flags such as can_update and status are strings too.
     */
    public class PluginInfo {
        public String app_description = "";
        public String app_icon_url = "";
        public String app_list_exist = "";
        public String author = "";
        public String can_update = "";
        public String description = "";
        public String excellentImgUrl = "";
        public String goodIcoUrl = "";
        public String icon_url = "";
        public String last_app_description = "";
        public String last_app_icon_url = "";
        public String last_author = "";
        public String last_name = "";
        public String last_release_time = "";
        public String last_size = "";
        public String last_tag = "";
        public String last_update_log = "";
        public String last_version = "";
        public String last_webzip_url = "";
        public String local_app_icon_url = "";
        public String name = "";
        public String plugin_id = "";
        public String property = "";
        public String release_time = "";
        public String size = "";
        public String status = "";
        public String tag = "";
        public String update_log = "";
        public String version = "";
        public String web_zip_installed = "";
        public String webzip_url = "";

        public PluginInfo() {
        }
    }

    public void clear() {
        this.pluginsList.clear();
    }

    public void fillTagFiled() {
        for (int i = 0; i < this.pluginsList.size(); i++) {
            fillTagFiled(this.pluginsList.get(i));
        }
    }

    public void fillTagFiled(PluginInfo pluginInfo) {
        // Both URLs non-empty gives "excellent_plugin-good_plugin", only the excellent one gives
        // "excellent_plugin", only the good one gives "good_plugin", and neither gives "". The
        // result overwrites any tag copied by updateInstalledCloudPlugin. Both URLs must be
        // non-null here.
        String str = (pluginInfo.excellentImgUrl.length() > 0 && pluginInfo.goodIcoUrl.length() > 0) ? "excellent_plugin-good_plugin" : pluginInfo.excellentImgUrl.length() > 0 ? "excellent_plugin" : pluginInfo.goodIcoUrl.length() > 0 ? "good_plugin" : "";
        pluginInfo.tag = str;
        pluginInfo.last_tag = str;
    }

    public List<PluginInfo> getPluginList() {
        return this.pluginsList;
    }

    /**
     * Fills only the id and the last_* fields, leaving the installed fields untouched. can_update
     * "1" and status "0" mark an installed plugin that has a newer version.
     */
    public void updateCanUpdateCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity) {
        if (pluginInfo != null && cloudGetPluginsEntity != null) {
            pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
            pluginInfo.last_name = cloudGetPluginsEntity.name;
            pluginInfo.last_version = cloudGetPluginsEntity.version;
            pluginInfo.last_size = cloudGetPluginsEntity.size;
            pluginInfo.last_author = cloudGetPluginsEntity.author;
            pluginInfo.last_update_log = cloudGetPluginsEntity.updateLog;
            pluginInfo.last_webzip_url = cloudGetPluginsEntity.webZipForAppUrl;
            pluginInfo.last_app_description = cloudGetPluginsEntity.descForAppUrl;
            pluginInfo.last_app_icon_url = cloudGetPluginsEntity.icoForAppUrl;
            pluginInfo.last_release_time = cloudGetPluginsEntity.releaseTime;
            pluginInfo.can_update = "1";
            pluginInfo.status = "0";
        }
    }

    public void updateCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity, UpdateType updateType) {
        switch (updateType) {
            case CAN_UPDATE:
                updateCanUpdateCloudPlugin(pluginInfo, cloudGetPluginsEntity);
                return;
            case INSATLLED:
                updateInstalledCloudPlugin(pluginInfo, cloudGetPluginsEntity);
                return;
            case NOT_INSTALLED:
                updateNotInstalledCloudPlugin(pluginInfo, cloudGetPluginsEntity);
                return;
            case GOOD_PLUGIN:
                updategoodCloudPlugin(pluginInfo, cloudGetPluginsEntity);
                return;
            case EXCELLENT_PLUGIN:
                updateExcellentCloudPlugin(pluginInfo, cloudGetPluginsEntity);
                return;
            default:
                return;
        }
    }

    public synchronized void updateCloudPluginFromList(CloudGetPluginsEntity cloudGetPluginsEntity, UpdateType updateType) {
        if (cloudGetPluginsEntity == null) {
            return;
        }
        for (int i = 0; i < this.pluginsList.size(); i++) {
            // The entity id is the argument to equals, so a null entity id never matches and each
            // such call appends a new record. Records whose id is null are skipped.
            if (this.pluginsList.get(i) != null && this.pluginsList.get(i).plugin_id != null && this.pluginsList.get(i).plugin_id.equals(cloudGetPluginsEntity.pluginId)) {
                updateCloudPlugin(this.pluginsList.get(i), cloudGetPluginsEntity, updateType);
                // Stops at the first match, so a given id is updated in place rather than added
                // twice.
                return;
            }
        }
        // No record has this id yet: it is filled before being appended, so other callers of this
        // synchronized method never see it half filled.
        PluginInfo pluginInfo = new PluginInfo();
        updateCloudPlugin(pluginInfo, cloudGetPluginsEntity, updateType);
        this.pluginsList.add(pluginInfo);
    }

    /**
     * Sets only the id and the image URL. fillTagFiled must run afterwards to turn the URL into a
     * tag.
     */
    public void updateExcellentCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity) {
        if (pluginInfo != null && cloudGetPluginsEntity != null) {
            pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
            pluginInfo.excellentImgUrl = cloudGetPluginsEntity.excellentImgUrl;
        }
    }

    public void updateInstalledCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity) {
        if (pluginInfo != null && cloudGetPluginsEntity != null) {
            // canUpdate must be non-null. For "1", the current fields, tag and property are taken
            // from the entity, while the last_* fields keep whatever an earlier CAN_UPDATE call
            // stored.
            if (cloudGetPluginsEntity.canUpdate.equals("1")) {
                pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
                pluginInfo.name = cloudGetPluginsEntity.name;
                pluginInfo.version = cloudGetPluginsEntity.version;
                pluginInfo.size = cloudGetPluginsEntity.size;
                pluginInfo.author = cloudGetPluginsEntity.author;
                pluginInfo.tag = cloudGetPluginsEntity.tag;
                pluginInfo.update_log = cloudGetPluginsEntity.updateLog;
                pluginInfo.webzip_url = cloudGetPluginsEntity.webZipForAppUrl;
                pluginInfo.app_description = cloudGetPluginsEntity.descForAppUrl;
                pluginInfo.app_icon_url = cloudGetPluginsEntity.icoForAppUrl;
                pluginInfo.release_time = cloudGetPluginsEntity.releaseTime;
                pluginInfo.property = cloudGetPluginsEntity.property;
                pluginInfo.can_update = cloudGetPluginsEntity.canUpdate;
            } else if (cloudGetPluginsEntity.canUpdate.equals("0")) {
                pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
                pluginInfo.name = pluginInfo.last_name = cloudGetPluginsEntity.name;
                pluginInfo.version = pluginInfo.last_version = cloudGetPluginsEntity.version;
                pluginInfo.size = pluginInfo.last_size = cloudGetPluginsEntity.size;
                pluginInfo.author = pluginInfo.last_author = cloudGetPluginsEntity.author;
                pluginInfo.update_log = pluginInfo.last_update_log = cloudGetPluginsEntity.updateLog;
                pluginInfo.webzip_url = pluginInfo.last_webzip_url = cloudGetPluginsEntity.webZipForAppUrl;
                pluginInfo.app_description = pluginInfo.last_app_description = cloudGetPluginsEntity.descForAppUrl;
                pluginInfo.app_icon_url = pluginInfo.last_app_icon_url = cloudGetPluginsEntity.icoForAppUrl;
                pluginInfo.release_time = pluginInfo.last_release_time = cloudGetPluginsEntity.releaseTime;
                pluginInfo.property = cloudGetPluginsEntity.property;
                pluginInfo.can_update = cloudGetPluginsEntity.canUpdate;
            }
            // Set on every path, including a canUpdate other than "1" or "0", where only this flag
            // changes.
            pluginInfo.status = "0";
        }
    }

    /**
     * Fills only the offered version's last_* fields. status "1" marks the plugin as not
     * installed, unlike the "0" set by the installed and updatable paths.
     */
    public void updateNotInstalledCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity) {
        if (pluginInfo != null && cloudGetPluginsEntity != null) {
            pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
            pluginInfo.last_name = cloudGetPluginsEntity.name;
            pluginInfo.last_version = cloudGetPluginsEntity.version;
            pluginInfo.last_size = cloudGetPluginsEntity.size;
            pluginInfo.last_author = cloudGetPluginsEntity.author;
            pluginInfo.last_update_log = cloudGetPluginsEntity.updateLog;
            pluginInfo.last_webzip_url = cloudGetPluginsEntity.webZipForAppUrl;
            pluginInfo.last_app_description = cloudGetPluginsEntity.descForAppUrl;
            pluginInfo.last_app_icon_url = cloudGetPluginsEntity.icoForAppUrl;
            pluginInfo.last_release_time = cloudGetPluginsEntity.releaseTime;
            pluginInfo.property = "1";
            pluginInfo.can_update = "0";
            pluginInfo.status = "1";
        }
    }

    public void updategoodCloudPlugin(PluginInfo pluginInfo, CloudGetPluginsEntity cloudGetPluginsEntity) {
        if (pluginInfo != null && cloudGetPluginsEntity != null) {
            pluginInfo.plugin_id = cloudGetPluginsEntity.pluginId;
            pluginInfo.goodIcoUrl = cloudGetPluginsEntity.goodIcoUrl;
        }
    }
}
