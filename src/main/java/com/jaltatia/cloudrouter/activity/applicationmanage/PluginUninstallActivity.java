/*
 * Lists plugins from the app-list provider whose property or status is "1", showing an icon, a
 * name and an action text for each. A row whose status is "0" gets an uninstall action. Tapping it
 * opens UninstallClickListener's confirmation dialog, and confirming it in UninstallDialogListener
 * calls uninstallPlugin. uninstallPlugin runs the router calls on SingleThreadPool's executor. On
 * success it marks the row with status "1" in the provider and then refreshes the list on the UI
 * thread. Icons load through a Volley ImageLoader backed by a BitmapLruCache; its request queue is
 * created in onSetupViews and stopped in onDestroy.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment;
import com.jaltatia.cloudrouter.util.BitmapLruCache;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class PluginUninstallActivity extends TitleBarActivity {

    /**
     * Projection shared by the initial query and the adapter's requery. bindView reads columns by
     * name, so every column it uses must be listed here.
     */
    public static String[] columnNames = {
            "_id",
            "plugin_id", "name",
            "app_icon_url",
            "status", "property",
            "version", "last_name",
            "last_app_icon_url",
            "local_app_icon_url"
    };
    private ListView listView;
    private Cursor cursor;
    private ContentResolver contentResolver;
    private RequestQueue requestQueue;
    private UninstallAdapter adapter;
    private ImageLoader imageLoader;

    /**
     * Shows the loading dialog on the calling thread, then does the router work on a background
     * thread. The plugin id is first stored with setSlpStringValue, and only then is callSlpMethod
     * invoked, so this order must be kept. An error code of 0 sets result 201 and toasts the
     * success text; any other code toasts CommonUtils.getErrorMessage for that code. The dialog is
     * dismissed at the end whatever the outcome.
     */
    final void uninstallPlugin(final String pluginId, final String name, final String version) {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(PluginUninstallActivity.this, getString(R.string.plugin_uninstall_tool_uninstalling));
        dialog.show();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String text = null;
                MainApplication.getRouterComm().setSlpStringValue("plugin_config", "uninstall_plugin", "plugin_id", pluginId);
                int err = MainApplication.getRouterComm().callSlpMethod("do in {plugin_config [uninstall_plugin (plugin_id", 10);

                if (err == 0) {
                    PluginUninstallActivity.this.setResult(201);
                    text = PluginUninstallActivity.this.getString(R.string.plugin_uninstall_tool_uninstall_success);
                } else {
                    text = CommonUtils.getErrorMessage(err);
                }
                ToastUtil.showErrorToast(text);
                // This runs only when the request succeeded and stores status "1" with the
                // given name and version.
                if (err == 0) {
                    MarketContentProvider.updateAppStatusAndVersion(contentResolver, pluginId, name, "1", version);
                }
                // notifyDataSetChanged is posted to the UI thread because the adapter is attached
                // to a ListView.
                PluginUninstallActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }

                });
                dialog.dismiss();
            }
        };
        // Hands the task to SingleThreadPool's executor so the blocking router calls stay off the
        // UI thread.
        SingleThreadPool.getExecutor().execute(task);
    }

    @Override
    protected void onSetupContent() {

        inflateContent(R.layout.activity_market_plugin_uninstall);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Closes the cursor returned by adapter.getCursor() when present, and the cursor opened in
        // onSetupViews.
        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Stops the Volley queue built in onSetupViews, so no icon requests are processed after
        // the activity is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onSetupViews() {

        super.onSetupViews();
        showBackButton();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginUninstallActivity.this.onBackPressed();
            }
        });
        setTitle(R.string.plugin_uninstall_tool);
        contentResolver = getContentResolver();

        requestQueue = Volley.newRequestQueue(this);
        // One ImageLoader and cache are shared by all rows, so an icon URL repeated across rows
        // can be served from the cache.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

        // Same selection as the adapter's runQueryOnBackgroundThread(CharSequence); keep the two in sync.
        cursor = contentResolver.query(MarketContentProvider.APP_LIST_URI, columnNames,
                "property = ? or status = ?", new String[]{
                        "1", "1"
                }, null);
        listView = (ListView) findViewById(R.id.plugin_uninstall_listview);

        // The two-argument CursorAdapter constructor turns on auto-requery, so the list can follow
        // changes to the cursor's data.
        adapter = new UninstallAdapter(this, cursor);
        ColorDrawable divider2 = new ColorDrawable(getResources()
                .getColor(R.color.color_divider));
        listView.setDivider(divider2);
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.divider));
        listView.setAdapter(adapter);
    }

    /**
     * Binds app-list rows to list items. newView inflates an item and attaches its holder;
     * bindView fills it from the current row.
     */
    class UninstallAdapter extends CursorAdapter {

        private Context context;
        /**
         * Exposes the outer activity to UninstallClickListener and UninstallDialogListener, which
         * use it to build the dialog and call uninstallPlugin.
         */
        final PluginUninstallActivity activity = PluginUninstallActivity.this;

        public UninstallAdapter(Context context, Cursor c) {

            super(context, c);
            this.context = context;

        }

        /**
         * Ignores the constraint and reruns the same unfiltered query on a fresh resolver call.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            return context.getContentResolver().query(MarketContentProvider.APP_LIST_URI, columnNames,
                    "property = ? or status = ?", new String[]{
                            "1", "1"
                    }, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder holder = (ViewHolder) view.getTag(R.string.view_holder);
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String pluginId = cursor.getString(cursor
                    .getColumnIndex("plugin_id"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            String name;
            String url;

            if (MarketContentProvider.isAppCanUpdate(contentResolver, pluginId)) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                holder.nameView.setText(name);
                url = cursor.getString(cursor.getColumnIndex("app_icon_url"));
            } else {
                name = cursor.getString(cursor
                        .getColumnIndex("last_name"));
                holder.nameView.setText(name);
                url = cursor.getString(cursor
                        .getColumnIndex("last_app_icon_url"));
            }
            // Without a cloud login, the icon URL is routerBaseUrl joined directly to
            // local_app_icon_url. No separator is added, so any slash must already be in one of
            // the two parts.
            if (!MainApplication.isCloudLogin()) {
                url = MarketAllAppsFragment.routerBaseUrl
                        + cursor.getString(cursor.getColumnIndex("local_app_icon_url"));
            }

            holder.itemView.setClickable(false);
            bindActionButton(status, pluginId, name, version, holder);

            // Both the placeholder and the error image are white_logo. Only the last path segment
            // of the URL is encoded, through CommonUtils, before loading.
            holder.iconView.setDefaultImageResId(R.drawable.white_logo);
            holder.iconView.setErrorImageResId(R.drawable.white_logo);
            holder.iconView.setImageUrl(CommonUtils.encodeLastPathSegment(url), imageLoader);

        }

        /**
         * A null state or holder leaves the view untouched. State "1" shows the not-installed text
         * in black and has no listener. State "0" shows the uninstall text with a listener bound
         * to this row's name, id and version. Any other state leaves the text and listener as they
         * were.
         */
        public void bindActionButton(String state, String pluginId, String name, String version, ViewHolder holder) {
            if (state == null || holder == null) {
                return;
            }
            TextView tv = holder.actionView;
            if (state.equals("1")) {
                tv.setText(PluginUninstallActivity.this.getString(R.string.plugin_uninstall_tool_not_install));
                tv.setTextColor(context.getResources().getColor(R.color.black_80));
                // The listener must be cleared because list views are recycled, and a reused view
                // may still carry an uninstall listener for another plugin.
                tv.setOnClickListener(null);

            } else if (state.equals("0")) {
                tv.setText(PluginUninstallActivity.this.getString(R.string.plugin_uninstall_tool_uninstall));
                tv.setTextColor(context.getResources().getColor(R.color.color_dialog_normal));
                tv.setOnClickListener(new UninstallClickListener(this, name, pluginId, version));
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            View v = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.plugin_uninstall_list_item, parent, false);
            holder.itemView = v;
            holder.iconView = (NetworkImageView) v.findViewById(R.id.plugin_uninstall_icon);
            holder.nameView = (TextView) v.findViewById(R.id.plugin_uninstall_name);
            holder.actionView = (TextView) v.findViewById(R.id.plugin_uninstall_btn_right);
            v.setTag(R.string.view_holder, holder);

            return v;
        }

        /**
         * Caches the four views of one list item so bindView does not search for them with
         * findViewById on every bind.
         */
        class ViewHolder {
            private View itemView;
            private NetworkImageView iconView;
            private TextView nameView;
            private TextView actionView;

        }

    }
}
