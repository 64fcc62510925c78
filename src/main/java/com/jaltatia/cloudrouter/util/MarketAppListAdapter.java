/*
 * Backs a plugin market list with rows from the market content provider, in one of two modes fixed
 * at construction: a catalogue mode filtered by tag, and an installed mode. newView builds each
 * row and stores a ViewHolder on it. bindView then calls the mode's bind method, which fills in
 * the name and icon, writes the plugin id and a ButtonTag of can_update and status into view tags,
 * and lets updateButtons style the buttons from those two codes. Click listeners read the tags
 * back at click time and go through onButtonClick to MarketService actions or to opening a plugin.
 * close2 releases the cursor and the image request queue.
 */
package com.jaltatia.cloudrouter.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.CursorAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginInfoActivity;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment;
import com.jaltatia.cloudrouter.service.MarketService;

public class MarketAppListAdapter extends CursorAdapter {
    private Activity activity;
    private MarketService marketService;
    private PluginType pluginType;

    /**
     * Static, so one value is shared by every adapter. Each constructor whose stored router IP
     * passes isValidIp overwrites it, and bindInstalledView prefixes local icon paths with it.
     * When the system property is set, it replaces the built-in host.
     */
    public static String defaultRouterUrl = "http://" + System.getProperty("cloudrouter.router.default_ip", "192.168.1.1");

    /**
     * Loads row icons through requestQueue. Both are created per adapter and are stopped in
     * close2.
     */
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private ContentResolver contentResolver;

    /**
     * Columns requested in runQueryOnBackgroundThread. The bind methods look columns up by name,
     * so every name they read must appear here.
     */
    public static String[] PROJECTION = {
            "_id",
            "plugin_id",
            "name",
            "app_icon_url",
            "can_update",
            "status",
            "last_name",
            "last_app_icon_url",
            "update_log",
            "last_update_log",
            "property",
            "local_app_icon_url"
    };

    /**
     * Fixed per adapter. Every query, bind, button update and click dispatch branches on it.
     */
    public enum PluginType {
        SELECTED_PLUGIN,
        INSTALLED_PLUGIN
    }

    /**
     * Cached child views of one row, stored on the row under R.string.view_holder so that bind
     * calls do not repeat findViewById.
     */
    class ViewHolder {
        private TextView nameView;
        private NetworkImageView iconView;
        private TextView leftButton;
        private TextView rightButton;
        private TextView newVersionText;
        private RelativeLayout itemLayout;
    }

    /**
     * Snapshot of a row's can_update and status codes, attached to clickable views so that a click
     * acts on the values from the latest bind of that recycled view.
     */
    class ButtonTag {
        public ButtonTag(String canUpdate, String status, View view){
            this.canUpdate = canUpdate;
            this.status = status;
        }

        public String canUpdate;
        public String status;
    }

    /**
     * Which part of a row was tapped. Only installed mode branches on it; the catalogue button
     * passes ILLEGAL.
     */
    enum ClickType {
        LEFT_BUTTON,
        RIGHT_BUTTON,
        LAYOUT,
        ILLEGAL
    }

    /**
     * Creates a new Volley queue for each adapter, so each adapter owns its own network dispatch
     * threads until close2 stops them.
     */
    public MarketAppListAdapter(Activity context, int layout, Cursor c, MarketService service, PluginType type) {
        super(context, c);
        this.marketService = service;
        this.pluginType = type;
        this.activity = context;
        this.contentResolver = context.getContentResolver();
        requestQueue = Volley.newRequestQueue(this.activity);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

        // A stored router IP that passes isValidIp replaces the shared defaultRouterUrl. Otherwise
        // the earlier value, from the property or from a previous adapter, stays.
        String localRouterIP = PreferenceHelper.getRouterIp("");
        if (isValidIp(localRouterIP)) {
            defaultRouterUrl = "http://" + localRouterIP;
        }
        LogUtil.debug("localRouterIP get from dut is:" + localRouterIP);

        LogUtil.debug("localRouterIP cloud app used is:" + defaultRouterUrl);
    }

    /**
     * Runs off the main thread when the adapter's filter is applied, and the returned cursor
     * replaces the current one.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        LogUtil.debug("runQueryOnBackgroundThread:" + constraint);
        String selection = "";
        String[] selectedArgs = {"", ""};

        // Catalogue mode matches the constraint against tag with LIKE exactly as given, with no
        // wildcards added, so a plain word matches only an equal tag. It also keeps only rows
        // whose description is "0".
        if (this.pluginType == PluginType.SELECTED_PLUGIN){
            selection = "tag LIKE ? and description = ?";
            selectedArgs[0] = "" + constraint;
            selectedArgs[1] = "0";
        } else if (this.pluginType == PluginType.INSTALLED_PLUGIN){
            selection = "status = ? and description = ?";
            selectedArgs[0] = "0";
            selectedArgs[1] = "0";
        }
        ContentResolver cr = mContext.getContentResolver();
        return cr.query(MarketContentProvider.APP_LIST_URI, PROJECTION, selection, selectedArgs, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if(this.pluginType == PluginType.SELECTED_PLUGIN){
            bindSelectedView(view, context, cursor);
        } else if(this.pluginType == PluginType.INSTALLED_PLUGIN){
            bindInstalledView(view, context, cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_list_item, parent, false);
        holder.itemLayout = (RelativeLayout)view.findViewById(R.id.app_item);
        holder.iconView = (NetworkImageView)view.findViewById(R.id.app_icon);
        holder.nameView = (TextView)view.findViewById(R.id.app_name);
        holder.leftButton = (TextView)view.findViewById(R.id.btn_left);
        holder.rightButton = (TextView)view.findViewById(R.id.btn_right);
        holder.newVersionText = (TextView) view.findViewById(R.id.new_version_instruction_text);
        // Keyed by a resource id, so this tag stays apart from the plugin-id and button tags set
        // on the child views.
        view.setTag(R.string.view_holder, holder);
        LogUtil.debug("MarketInstalledAppsFragment newView");
        return view;
    }

    /**
     * Gives a button its background and text color. A style outside the three handled ones leaves
     * the button unchanged, which on a recycled row means the previous row's look.
     */
    public void setButtonStyle(TextView button, MarketAllAppsFragment.ButtonStyle style){
        int textColor;
        switch (style){
            case BLUE:
                button.setBackgroundResource(R.drawable.market_app_item_blue_button_selector);
                textColor = activity.getResources().getColor(R.color.white);
                button.setTextColor(textColor);
                break;
            case WHITE:
                button.setBackgroundResource(R.drawable.market_app_item_white_button_selector);
                textColor = activity.getResources().getColor(R.color.main_color);
                button.setTextColor(textColor);
                break;
            case TEXT:
                button.setBackgroundResource(R.color.background);
                textColor = activity.getResources().getColor(R.color.main_color);
                button.setTextColor(textColor);
                break;
            default:
                // do nothing
                break;
        }
    }

    public void bindSelectedView(View view, Context context, Cursor cursor){
        ViewHolder holder = (ViewHolder) view.getTag(R.string.view_holder);
        String name = null;
        String updateLog = null;
        String imageURL = null;
        String canUpdate = cursor.getString(cursor.getColumnIndex("can_update"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String pluginID = cursor.getString(cursor.getColumnIndex("plugin_id"));
        // If isAppCanUpdate holds for this plugin, the current name, log and icon columns are
        // used; otherwise the last_ columns are.
        if (MarketContentProvider.isAppCanUpdate(contentResolver, pluginID)){
            name = cursor.getString(cursor.getColumnIndex("name"));
            updateLog = cursor.getString(cursor.getColumnIndex("update_log"));

            imageURL = cursor.getString(cursor.getColumnIndex("app_icon_url"));
        } else {
            name = cursor.getString(cursor.getColumnIndex("last_name"));
            updateLog = cursor.getString(cursor.getColumnIndex("last_update_log"));
            imageURL = cursor.getString(cursor.getColumnIndex("last_app_icon_url"));

        }
        holder.nameView.setText(name);

        LogUtil.warn("imageURL:" + imageURL);

        // Catalogue rows never show the update hint or the left button; only the right button
        // acts.
        holder.newVersionText.setVisibility(View.GONE);
        holder.leftButton.setVisibility(View.GONE);
        // The listener reads the plugin id and ButtonTag from the clicked view at click time, so
        // it follows whatever row the view was last bound to.
        holder.rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                LogUtil.verboseObject(this, "Button onClick");
                MarketAppListAdapter.ButtonTag tag = (MarketAppListAdapter.ButtonTag)view.getTag(R.string.button_element);
                String pluginId = (String)view.getTag(R.string.plugin_id);
                // ILLEGAL is passed because onPluginAction, which this mode reaches, ignores the
                // click type.
                onButtonClick(tag.canUpdate, tag.status, pluginId, ClickType.ILLEGAL);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String pluginId = (String)view.getTag(R.string.plugin_id);
                LogUtil.verboseObject(this, "Layout onClick");
                openPluginInfo(pluginId);
            }
        });

        // Tags are rewritten on every bind, replacing those of the row this recycled view showed
        // before.
        holder.itemLayout.setTag(R.string.plugin_id, pluginID);
        holder.rightButton.setTag(R.string.plugin_id, pluginID);
        holder.rightButton.setTag(R.string.button_element, new ButtonTag(canUpdate, status, holder.rightButton));
        // Only the right button is styled here. In this mode updateButtons goes to
        // updateButtonState, so the null left button and property are never read.
        updateButtons(canUpdate, status,null, null, holder.rightButton);
        holder.iconView.setDefaultImageResId(R.drawable.white_logo);
        holder.iconView.setErrorImageResId(R.drawable.white_logo);
        // The icon URL goes through encodeLastPathSegment. white_logo shows until it loads and
        // also if loading fails.
        holder.iconView.setImageUrl(CommonUtils.encodeLastPathSegment(imageURL), imageLoader);
    }

    public void openPluginInfo(String pluginId){
        Intent intent = new Intent();
        intent.setClass(activity, PluginInfoActivity.class);
        intent.putExtra("plugin_id", pluginId);
        // The result comes back to the activity's onActivityResult under request code 101.
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Mode dispatch. property and leftButton matter only in installed mode.
     */
    public void updateButtons(String canUpdate, String status, String property, TextView leftButton, TextView rightButton){
        if (this.pluginType == PluginType.SELECTED_PLUGIN){
            updateButtonState(canUpdate, status, rightButton);
        } else if (this.pluginType == PluginType.INSTALLED_PLUGIN){
            updateInstalledButtons(canUpdate, status, property, leftButton, rightButton);
        }
    }

    /**
     * clickType matters only in installed mode.
     */
    public void onButtonClick(String canUpdate, String status, String pluginId, ClickType clickType){
        if (this.pluginType == PluginType.SELECTED_PLUGIN){
            onPluginAction(canUpdate, status, pluginId);
        }else if (this.pluginType == PluginType.INSTALLED_PLUGIN){
            handleInstalledClick(canUpdate, status, pluginId,clickType);
        }
    }

    public void updateButtonState(String canUpdate, String status, TextView rightButton){
        if (canUpdate == null || status == null|| rightButton == null){
            return;
        }

        // can_update "3" and "4" are checked before status and leave the button disabled with a
        // fixed label whatever status holds. For example, can_update "3" with status "1" still
        // shows the disabled label instead of the install action.
        if(canUpdate.equals("3")){
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u5b89\u88c5\u4e2d...");
            rightButton.setEnabled(false);
        } else if (canUpdate.equals("4")){
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u5378\u8f7d\u4e2d...");
            rightButton.setEnabled(false);
        } else if (status.equals("1")){
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.BLUE);
            rightButton.setText("\u5b89\u88c5");
            rightButton.setEnabled(true);
        } else if (status.equals("0")){
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.WHITE);
            rightButton.setText("\u8fdb\u5165");
            rightButton.setEnabled(true);
        } else {
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u72b6\u6001\u9519\u8bef");
            rightButton.setEnabled(false);
        }
    }

    /**
     * "1" queues an install, "0" opens the plugin, and any other value, null included,
     * does nothing.
     */
    public void onPluginAction(String canUpdate, String status, String pluginId){
        // The install is only queued in MarketService with this activity; it is not run here.
        if ("1".equals(status)){
            marketService.addPluginActionToMap(this.activity, pluginId, "install");
        } else if("0".equals(status)){
            LogUtil.verboseObject(this, "plugin open");
            MarketService.openPlugin(pluginId, this.activity);
        }
    }

    /**
     * Returns unchanged if any argument is null. The left (update) button shows only for an
     * installed plugin with can_update "1". For an unknown status, the right button's visibility is
     * left as it was.
     */
    public void updateInstalledButtons(String canUpdate, String status, String property, TextView leftButton, TextView rightButton){
        if (canUpdate == null || status == null || property == null || leftButton == null || rightButton == null){
            return;
        }

        // Same precedence as updateButtonState: the in-progress codes hide the left button and
        // force the right one visible, even when property is "0".
        if(canUpdate.equals("3")){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u5b89\u88c5\u4e2d...");
            rightButton.setEnabled(false);
        } else if (canUpdate.equals("4")){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u5378\u8f7d\u4e2d...");
            rightButton.setEnabled(false);
        } else if (status.equals("0")) {
            leftButton.setVisibility(canUpdate.equals("1") ? View.VISIBLE : View.GONE);
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.WHITE);
            rightButton.setText("\u5378\u8f7d");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setEnabled(true);
            hideButtonIfZero(property, rightButton);

        } else {
            leftButton.setVisibility(View.GONE);
            setButtonStyle(rightButton, MarketAllAppsFragment.ButtonStyle.TEXT);
            rightButton.setText("\u72b6\u6001\u9519\u8bef");
            rightButton.setEnabled(false);
        }

    }

    /**
     * Acts only on installed rows (status "0"). LEFT_BUTTON queues an update only when can_update
     * is "1", which matches when updateInstalledButtons shows that button. RIGHT_BUTTON queues an
     * uninstall, and LAYOUT opens the plugin.
     */
    public void handleInstalledClick(String canUpdate, String status, String pluginId, ClickType clickType){
        if (status.equals("0")){
            switch (clickType){
                case LEFT_BUTTON:
                    if (canUpdate.equals("1")){
                        marketService.addPluginActionToMap(this.activity, pluginId, "update");
                    }
                    break;
                case RIGHT_BUTTON:
                    marketService.addPluginActionToMap(this.activity, pluginId, "uninstall");
                    break;
                case LAYOUT:
                    LogUtil.verboseObject(this, "plugin open");
                    MarketService.openPlugin(pluginId, this.activity);
                    break;
                default:
                    LogUtil.info("buttonOnClick fail, the ClickType is error");
                    break;
            }
        } else {
            LogUtil.info("buttonOnClick fail, the app is not installed");
        }
    }

    /**
     * Only ever hides. A property other than "0" leaves the button as it is, so showing it again
     * is up to updateInstalledButtons.
     */
    public void hideButtonIfZero(String property, TextView rightButton){
        if (property == null){
            return;
        }
        if (property.equals("0")){
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the TextView overload, reaching the button through the holder.
     */
    public void hideButtonIfZero(String property, ViewHolder holder){
        if (property == null){
            return;
        }
        if (property.equals("0")){
            holder.rightButton.setEnabled(false);
            holder.rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the current cursor and stops the Volley queue, after which pending icon requests are
     * no longer dispatched.
     */
    public void close2() {
        if(this.getCursor() != null) {
            this.getCursor().close();
        }

        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public void bindInstalledView(View view, Context context, Cursor cursor){
        ViewHolder holder = (ViewHolder) view.getTag(R.string.view_holder);
        String name = null;
        String updateLog = null;
        String imageUrl = null;
        String canUpdate = cursor.getString(cursor.getColumnIndex("can_update"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String pluginID = cursor.getString(cursor.getColumnIndex("plugin_id"));
        String property = cursor.getString(cursor.getColumnIndex("property"));

        // With cloud login, name, log and icon come from the current or last_ columns, as in
        // bindSelectedView. Without it, the icon URL is built from defaultRouterUrl plus the row's
        // local_app_icon_url.
        if (MainApplication.isCloudLogin()){
            if (MarketContentProvider.isAppCanUpdate(contentResolver, pluginID)){
                imageUrl = cursor.getString(cursor.getColumnIndex("app_icon_url"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                updateLog = cursor.getString(cursor.getColumnIndex("update_log"));
            } else {
                imageUrl = cursor.getString(cursor.getColumnIndex("last_app_icon_url"));
                name = cursor.getString(cursor.getColumnIndex("last_name"));
                updateLog = cursor.getString(cursor.getColumnIndex("last_update_log"));
            }
        } else {
            // Joined with no separator, so local_app_icon_url must carry its own leading slash. It
            // is also not passed through encodeLastPathSegment. In this branch the name always
            // comes from the current column.
            imageUrl = defaultRouterUrl+cursor.getString(cursor.getColumnIndex("local_app_icon_url"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            int index = MarketContentProvider.isAppCanUpdate(contentResolver, pluginID) ? cursor.getColumnIndex("update_log") : cursor.getColumnIndex("last_update_log");
            updateLog = cursor.getString(index);
        }

        holder.newVersionText.setVisibility(View.GONE);
        // Applied before updateButtons, which makes the right button visible again for status "0"
        // and then reapplies this rule itself.
        hideButtonIfZero(property, holder);

        holder.nameView.setText(name);

        holder.leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                LogUtil.verboseObject(this, "Button left onClick");
                MarketAppListAdapter.ButtonTag tag = (MarketAppListAdapter.ButtonTag)view.getTag(R.string.button_element);
                String pluginId = (String)view.getTag(R.string.plugin_id);
                // While MarketService.backgroundSync is set, both buttons only show an error
                // toast; the row tap below is not blocked.
                if (MarketService.backgroundSync){
                    ToastUtil.showErrorToast(R.string.sync_with_dut_please_try_later);
                } else {
                    onButtonClick(tag.canUpdate, tag.status, pluginId, ClickType.LEFT_BUTTON);
                }
            }
        });

        holder.rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                LogUtil.verboseObject(this, "Button right onClick");
                MarketAppListAdapter.ButtonTag tag = (MarketAppListAdapter.ButtonTag)view.getTag(R.string.button_element);
                String pluginId = (String)view.getTag(R.string.plugin_id);
                if (MarketService.backgroundSync){
                    ToastUtil.showErrorToast(R.string.sync_with_dut_please_try_later);
                } else {
                    onButtonClick(tag.canUpdate, tag.status, pluginId, ClickType.RIGHT_BUTTON);
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String pluginId = (String)view.getTag(R.string.plugin_id);
                // The layout carries its own ButtonTag, set below, so a row tap opens the plugin
                // through handleInstalledClick only when status is "0".
                ButtonTag buttonTag = (ButtonTag) view.getTag(R.string.button_element);
                LogUtil.verboseObject(this, "Layout onClick");
                onButtonClick(buttonTag.canUpdate, buttonTag.status, pluginId, ClickType.LAYOUT);
            }
        });

        // All three views get this row's plugin id and a ButtonTag, overwriting the values from
        // the view's previous row.
        holder.itemLayout.setTag(R.string.plugin_id, pluginID);
        holder.leftButton.setTag(R.string.plugin_id, pluginID);
        holder.rightButton.setTag(R.string.plugin_id, pluginID);
        holder.leftButton.setTag(R.string.button_element, new ButtonTag(canUpdate, status, holder.leftButton));
        holder.rightButton.setTag(R.string.button_element, new ButtonTag(canUpdate, status, holder.rightButton));
        holder.itemLayout.setTag(R.string.button_element, new ButtonTag(canUpdate, status, holder.itemLayout));
        LogUtil.debug("pluginId:" + pluginID);
        updateButtons(canUpdate, status, property, holder.leftButton, holder.rightButton);
        holder.iconView.setDefaultImageResId(R.drawable.white_logo);
        holder.iconView.setErrorImageResId(R.drawable.white_logo);
        // setImageUrl receives the URL as built above. white_logo covers the wait and any failure.
        holder.iconView.setImageUrl(imageUrl, imageLoader);
    }

    /**
     * Null or empty input returns false before the regex runs. Otherwise it accepts four dotted
     * decimal octets with no leading zeros: the first octet is 1–255 and the rest are 0–255. For
     * example, an octet of 256 fails, a first octet of 0 fails, and 010 fails anywhere because
     * only 1–9 may start a multi-digit octet.
     */
    public boolean isValidIp(String localRouterIP){
        LogUtil.debug("check ip is legal, ip:"+localRouterIP);
        if(localRouterIP==null || localRouterIP.isEmpty())return false;
        final String REGEX = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return localRouterIP.matches(REGEX);
    }
}
