/*
 * Shows the router's plugin market as a list backed by MarketContentProvider cursors, refreshed by
 * pull-to-refresh and by content observers. onCreate registers EventBus callbacks by method name.
 * When getMarketPluginComplete arrives with pending descriptions, it hides the loading view and
 * calls bindListAdapter, which re-queries the provider and filters AppListAdapter before attaching
 * it and sizing the list. onCreateView and onResume read router state on SingleThreadPool into
 * fields that later steer the adapter query, the uninstall footer and handleItemAction. Row taps
 * pass through ItemClickListener into the adapter's handleItemAction or handleStatusAction.
 */
package com.jaltatia.cloudrouter.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.widget.CursorAdapter;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.SpeedTestActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginInfoActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginUninstallActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.callback.FlagHolder;
import com.jaltatia.cloudrouter.callback.HttpRequester;
import com.jaltatia.cloudrouter.callback.RequestOptions;
import com.jaltatia.cloudrouter.callback.RouterCallback;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.BitmapLruCache;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorMessageToast;
import com.jaltatia.cloudrouter.widget.ListViewForScrollView;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctWiredExtenderActivity;
import com.jaltatia.reactnative.componententry.TPRctWirelessRepeaterActivity;

import de.greenrobot.event.EventBus;

/**
 * Method names are passed as strings to EventBus in onCreate, so getConnectCoundCompleted,
 * getConnectCoundFailed and getMarketPluginComplete must keep their exact spelling and parameter
 * types.
 */
@SuppressWarnings("deprecation")
public class MarketAllAppsFragment extends Fragment {
    /**
     * Prefix for icon URLs when not logged into the cloud. It is static, so every instance shares
     * it, and onCreate replaces it when the stored router IP passes CommonUtils.isLegalIp.
     */
    public static String routerBaseUrl = "http://" + System.getProperty("cloudrouter.router.default_ip", "192.168.1.1");
    private ListViewForScrollView appListView;
    private PullRefreshView pullRefreshView;
    private ContentResolver resolver;
    /**
     * Registered on CONTENT_URI in every bindListAdapter call and unregistered in onDestroy.
     */
    private ListDataObserver dataObserver = new ListDataObserver();
    /**
     * cursor is the starting cursor of appAdapter, and filterCursor that of filterAdapter; both
     * are re-queried on each bindListAdapter and closed in onDestroy.
     */
    private Cursor cursor;
    private Cursor filterCursor;



    /**
     * Columns used by bindView, runQueryOnBackgroundThread and updateFooterVisibility. Columns are
     * looked up by name with getColumnIndex, so every name read there must stay in this array.
     */
    public static String[] projection = new String[]{
            "_id",
            "plugin_id",
            "name",
            "app_icon_url",
            "can_update",
            "status",
            "property",
            "last_name",
            "last_app_icon_url",
            "update_log",
            "last_update_log",
            "local_app_icon_url",
            "goodIcoUrl",
            "excellentImgUrl"
    };

    private AppListAdapter appAdapter;
    private AppListAdapter filterAdapter;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ScrollView scrollView;
    /**
     * Set in onResume and used by onPause and as the context of the adapter's dialogs; null until
     * the first onResume.
     */
    RouterApplicationActivity activity;
    /**
     * Inflated only once, so the list, its refresh listener and any attached footer survive view
     * recreation.
     */
    private View rootView = null;
    /**
     * Written by the two EventBus callbacks and read only in getMarketPluginComplete.
     */
    private boolean isConnectedToCloud = false;
    private MarketDataObserver marketDataObserver = new MarketDataObserver();

    /**
     * Both start as "on" and are overwritten on the pool thread by fetchWifiSwitchState and
     * fetchWirelessState. handleItemAction shows the switch dialog for the bridge and guest items
     * if either one is "off".
     */
    private String wifiSwitchState = "on";
    private String wirelessSwitchState = "on";
    /**
     * True only after the latest queryWifiSwitch returned 0. WifiSwitchDialogListener uses it to
     * choose setWifiSwitch over setCustomWifiSwitch.
     */
    boolean isCloudReady = false;
    private MarketServiceBinder serviceManager;
    private MarketService marketService;
    /**
     * Set to true in onCreateView when the router's cloud client connect_status is 1; when true,
     * the adapter query no longer requires status "0".
     */
    private boolean isRouterOnline=false;

    /**
     * Runs on the thread that creates the fragment. Message 100 refreshes the update indicator, 1
     * ends the pull refresh and updates the footer, and 101 is the delayed fallback that ends a
     * refresh still running.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Removes any further queued 100 messages, so a burst of MarketDataObserver
                    // changes leads to a single indicator update.
                    uiHandler.removeMessages(100);
                    setMarketData(resolver);
                    break;
                case 1:
                    pullRefreshView.stopRefresh();
                    updateUninstallFooter();
                    break;
                case 101:
                    // The 15-second fallback can arrive after the refresh has already stopped, so
                    // it only stops one that is still in progress.
                    if(pullRefreshView.isRefreshing()){
                        pullRefreshView.stopRefresh();
                    }
                    break;
            }
        }
    };

    /**
     * Uninstall footer; null means no footer is attached. The refresh listener and
     * updateFooterVisibility detach it and set it to null, and updateUninstallFooter then builds a
     * new one.
     */
    private View footerView;


    /**
     * Passes the boolean from hasAppCanUpdateWithoutDescription to MainApplication's update
     * indicator broadcast.
     */
    public static void setMarketData(ContentResolver resolver) {
        MainApplication.sendUpdateIndicatorBroadcast(MarketContentProvider.hasAppCanUpdateWithoutDescription(resolver));
    }

    /**
     * Sets the list height to the sum of every row's unconstrained height plus the dividers
     * between rows, so that a list nested in a ScrollView shows all rows. Once a footer is added,
     * ListView.getAdapter returns the wrapping adapter, so the footer is measured as a row too.
     */
    public static void adjustListViewHeight(ListView view) {
        if (view == null) {
            return;
        }
        ListAdapter adapter = view.getAdapter();
        if (adapter == null) {
            return;
        }
        int heightSum = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, view);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its natural
            // height.
            item.measure(0, 0);
            LogUtil.debug("position:" + i + ",height:" + item.getMeasuredHeight());
            heightSum += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Example: three rows of 60 px and a 1 px divider give 180 + 1 * 2 = 182 px; a single row
        // adds no divider.
        params.height = heightSum + (view.getDividerHeight() * (adapter.getCount() - 1));
        view.setLayoutParams(params);
    }


    @Override
    public void onCreate(Bundle state) {
        resolver = getActivity().getContentResolver();
        // Stopped in onDestroy; imageLoader uses it with a BitmapLruCache to load the row icons.
        requestQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        // The market's global parameter row is inserted from here only on the first launch ever,
        // since isFirstLaunch records the flag as it reads it.
        if (isFirstLaunch()) {
            requestMarketData();
        }
        // These three subscriptions are removed by EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this, "getMarketPluginComplete", RequestOptions.class);
        EventBus.getDefault().register(this, "getConnectCoundFailed", HttpRequester.class);
        EventBus.getDefault().register(this, "getConnectCoundCompleted", RouterCallback.class);
        // If the stored IP fails isLegalIp, routerBaseUrl keeps its current value, which may have
        // been set by an earlier instance because the field is static.
        String ip = PreferenceHelper.getRouterIp("");
        if (CommonUtils.isLegalIp(ip))
            routerBaseUrl = "http://" + ip;
        LogUtil.debug("localRouterIP get from dut is:" + ip);
        LogUtil.debug("localRouterIP cloud app used is:" + routerBaseUrl);
        super.onCreate(state);
    }


    /**
     * Called by EventBus for RouterCallback events; it is registered by name, so a renamed method
     * would no longer be called.
     */
    public void getConnectCoundCompleted(RouterCallback event) {
        isConnectedToCloud = true;
    }

    /**
     * Called by EventBus for HttpRequester events; it clears the flag that getMarketPluginComplete
     * reads.
     */
    public void getConnectCoundFailed(HttpRequester event) {
        isConnectedToCloud = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each onCreateView queries the cloud client state on the pool thread. A failed query
        // posts FlagHolder(false); a successful one with connect_status 1 sets isRouterOnline.
        // Either way, the footer is then updated on the main thread through uiHandler.
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ret = RouterSettingsApi.queryCloudClientInfo();
                if (ret < 0) {
                    LogUtil.debug("getRouterConnectWithCloudStatus json analyse failed");
                    EventBus.getDefault().post(
                            new FlagHolder(false));
                } else {
                    int state = MainApplication.getRouterComm().getSlpIntValue("cloud_status",
                            "client_info", "connect_status").getIntValue();
                    if(state==1) {
                        isRouterOnline=true;
                    }
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUninstallFooter();
                    }
                });
            }
        });

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_market_all_apps, container, false);
            scrollView = (ScrollView) rootView.findViewById(R.id.top_level_scroll_view);
            appListView = (ListViewForScrollView) rootView.findViewById(R.id.market_all_app_list);
            ErrorMessageToast errorMessage = (ErrorMessageToast) rootView.findViewById(R.id.error_message);
            pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.refresh_root);
            pullRefreshView.setRefreshListener(new PullRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh(PullRefreshView header) {
                    // The footer is dropped before a refresh so that the next
                    // updateUninstallFooter attaches a new one. syncWithDut then asks the activity
                    // to resync with the router.
                    appListView.removeFooterView(footerView);
                    footerView=null;
                    syncWithDut();
                }
            });
        }

        return rootView;
    }



    @Override
    public void onDestroy() {
        if (resolver != null)
            resolver.unregisterContentObserver(dataObserver);
        // The cursors held by the adapters and the last queried cursors are closed here.
        if (appAdapter != null && appAdapter.getCursor() != null)
            appAdapter.getCursor().close();
        if (filterAdapter != null && filterAdapter.getCursor() != null)
            filterAdapter.getCursor().close();
        if (cursor != null)
            cursor.close();
        if (filterCursor != null)
            filterCursor.close();
        // Stops the Volley queue created in onCreate, which also serves the row icon requests.
        requestQueue.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with registerUnifyProcess in onResume; activity is still null if onResume never
        // ran.
        if (activity != null)
            activity.unregisterUnifyProcess();
        super.onPause();
    }

    @Override
    public void onResume() {
        // On return to the fragment, the list is rebuilt only if its view exists and the provider
        // reports pending descriptions.
        if (appListView != null && MarketContentProvider.hasPendingDescription(resolver)) {
            LogUtil.debug("load db data to view");
            bindListAdapter();
        }
        activity = (RouterApplicationActivity) getActivity();
        if (activity != null)
            activity.registerUnifyProcess();
        // The switch states are re-read on every resume, asynchronously, so handleItemAction sees
        // the previous values until the pool task finishes.
        if (MainApplication.getRouterComm().isFeatureSupported(40)) {
            fetchWifiSwitchState();
        }
        if (MainApplication.getRouterComm().isFeatureSupported(30)) {
            fetchWirelessState();
        }
        super.onResume();
    }

    /**
     * EventBus callback for RequestOptions. It runs on the posting thread, so the work moves to
     * the UI thread, and it does nothing once the fragment is detached.
     */
    public void getMarketPluginComplete(final RequestOptions event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("getMarketPluginComplete AllApp");
                // If the event is not cancelable or nothing is pending, the list is left as it is,
                // and message 101 stops any spinning refresh 15 seconds later.
                if (!event.getCancelable() || !MarketContentProvider.hasPendingDescription(resolver)) {
                    uiHandler.sendEmptyMessageDelayed(101, 15 * 1000);
                    return;
                }
                if(pullRefreshView.isRefreshing()){
                    pullRefreshView.stopRefresh();
                }
                if (!isConnectedToCloud && !MainApplication.isCloudLogin() || !event.getShowDialog()) {
                    scrollView.setVisibility(View.VISIBLE);
                    LogUtil.debug("mIsConnectCloud:" + isConnectedToCloud + ";event2.getResult():" + event.getShowDialog());
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }

                ((RouterApplicationActivity) getActivity()).hideLoadingView();
                // The cast on the previous line requires the host to be a
                // RouterApplicationActivity. Then the update indicator is refreshed and the list
                // rebuilt.
                setMarketData(resolver);
                serviceManager=MarketServiceBinder.getInstance(getActivity());
                marketService=serviceManager.getService();
                bindListAdapter();
            }
        });
    }

    /**
     * Called from onCreate only when isFirstLaunch returns true.
     */
    public void requestMarketData() {
        MarketContentProvider.insertGlobalParameter(resolver);
    }



    /**
     * Re-queries both cursors and refilters appAdapter. The list is attached and resized only when
     * the asynchronous filter completes. If either query returns no rows, the method stops before
     * any adapter work and the list keeps its previous adapter.
     */
    public void bindListAdapter() {
        resolver.registerContentObserver(MarketContentProvider.CONTENT_URI, true, dataObserver);
        // An old cursor is closed only if it is no longer the cursor an adapter shows; otherwise
        // that adapter would read from a closed cursor.
        if (cursor != null && (appAdapter == null || cursor != appAdapter.getCursor()))
            cursor.close();
        if (filterCursor != null && (filterAdapter == null || filterCursor != filterAdapter.getCursor()))
            filterCursor.close();
        cursor = resolver.query(MarketContentProvider.APP_LIST_URI, projection, null, null, null);
        filterCursor = resolver.query(MarketContentProvider.APP_LIST_URI, projection, null, null, null);
        // An empty result stops here, before the adapters are created.
        if (!cursor.moveToFirst()) {
            LogUtil.info("MarketAllAppsFragment cursor.moveToFirst fail");
            return;
        }
        if (!filterCursor.moveToFirst()) {
            LogUtil.info("MarketAllAppsFragment cursor.moveToFirst fail");
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Each adapter is created once, with the first cursors; later calls reuse it, and the
        // filter below swaps in a freshly queried cursor through changeCursor.
        if (appAdapter == null) {
            appAdapter = new AppListAdapter(getActivity(), R.layout.app_list_item, cursor);
        }
        if (filterAdapter == null) {
            filterAdapter = new AppListAdapter(getActivity(), R.layout.app_list_item, filterCursor);
        }
        appListView.setTag(R.string.normal_plugin, cursor);
        // An empty constraint selects the untagged queries in runQueryOnBackgroundThread.
        // onFilterComplete runs on the UI thread after the new cursor is published.
        appAdapter.getFilter().filter("", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // The footer is attached before setAdapter and measuring, so the height from
                // adjustListViewHeight counts the footer as well.
                updateUninstallFooter();
                appListView.setAdapter(appAdapter);
                adjustListViewHeight(appListView);
            }
        });
    }

    /**
     * Inflates and attaches the footer only when none is attached, then updateFooterVisibility
     * decides whether it stays.
     */
    private void updateUninstallFooter() {
        if(footerView==null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footview_plugin_uninstall,null,true);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), PluginUninstallActivity.class);
                    // Started by the activity with request code 101, the same code openPluginInfo
                    // uses, so the result goes to the activity rather than to this fragment.
                    getActivity().startActivityForResult(intent,101);
                }
            });
            appListView.addFooterView(footerView);
        }
        updateFooterVisibility();
    }

    // Shows the uninstall footer when a plugin has property or status "1", otherwise removes it
    private void updateFooterVisibility() {
        String[] selectionArgs = {
                "0"
        };
        // Only rows whose description is "0" are scanned, the same condition the adapter queries
        // use.
        Cursor cursor = resolver.query(MarketContentProvider.APP_LIST_URI, projection, "description = ?", selectionArgs, null);
        // The footer starts invisible. It becomes visible at the first matching row; if no row
        // matches, it is detached and set to null. An empty result leaves it attached but
        // invisible.
        footerView.setVisibility(View.INVISIBLE);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // property and status are expected to be non-null for every scanned row, because
                // equals is called on them directly.
                String needCloud = cursor.getString(cursor.getColumnIndex("property"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                if ((isRouterOnline && (needCloud.equals("1") || status.equals("1")) )|| (needCloud.equals("1") || status.equals("1"))) {
                    footerView.setVisibility(View.VISIBLE);
                    cursor.close();
                    return;
                }
            } while (cursor.moveToNext());
            if(footerView!=null){
                appListView.removeFooterView(footerView);
                footerView=null;
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * CursorAdapter over the market rows. newView builds a row with its ItemViewHolder, bindView
     * fills it and attaches an ItemClickListener, and filtering re-queries through
     * runQueryOnBackgroundThread. The remaining methods are called by the listener classes in this
     * package.
     */
    class AppListAdapter extends CursorAdapter {
        // Outer fragment, used by the listener classes of this package
        final MarketAllAppsFragment fragment = MarketAllAppsFragment.this;

        public AppListAdapter(Context context, int layout, Cursor c) {
            // The two-argument CursorAdapter constructor turns on auto-requery, so the adapter
            // also watches its cursor for changes.
            super(context, c);
        }

        /**
         * Runs on the filter's worker thread. When the router is online, rows of any status are
         * returned; otherwise only status "0". A non-empty constraint adds "tag LIKE" with the
         * constraint exactly as given, with no wildcards added here. One fixed plugin id is
         * excluded in every branch. The constraint must not be null; bindListAdapter passes "".
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            LogUtil.debug("runQueryOnBackgroundThread:" + constraint);
            String[] selectionArgs;
            String selection;

            // Without a cloud connection only plugins with status 0 are listed
            if (constraint.length() <= 0) {
                if(isRouterOnline) {
                    selectionArgs = new String[]{"0","SLBD2D4F7BE628FD38"};
                    selection = "description = ? and plugin_id != ?";
                }else {
                    selectionArgs = new String[]{"0", "0", "SLBD2D4F7BE628FD38"};
                    selection = "status = ? and description = ? and plugin_id != ?";
                }
            } else {
                if(isRouterOnline){
                    selectionArgs = new String[]{"" + constraint, "0", "SLBD2D4F7BE628FD38"};
                    selection = "tag LIKE ? and description = ? and plugin_id != ?";
                }else {
                    selectionArgs = new String[]{"" + constraint, "0", "0", "SLBD2D4F7BE628FD38"};
                    selection = "tag LIKE ? and description = ? and status = ? and plugin_id != ?";
                }
            }
            // The returned cursor replaces the adapter's current one, and CursorAdapter closes the
            // old one.
            Cursor cursor = mContext.getContentResolver().query(
                    MarketContentProvider.APP_LIST_URI, projection, selection, selectionArgs, null);
            return cursor;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            // The holder tag is set in newView, so every view bound here must come from newView.
            ItemViewHolder itemViewHolder = (ItemViewHolder) v.getTag(R.string.view_holder);
            String action = cursor.getString(cursor
                    .getColumnIndex("can_update"));
            String pluginStatus = cursor.getString(cursor
                    .getColumnIndex("status"));
            String id = cursor.getString(cursor
                    .getColumnIndex("plugin_id"));
            String englishName = cursor.getString(cursor
                    .getColumnIndex("name"));
            // The visible label comes from last_name, while the "name" value goes to the click
            // listener for matching.
            String name = cursor.getString(cursor
                    .getColumnIndex("last_name"));
            itemViewHolder.nameView.setText(name);
            String iconUrl = cursor.getString(cursor
                    .getColumnIndex("last_app_icon_url"));
            String logInfo = cursor.getString(cursor
                    .getColumnIndex("last_update_log"));
            itemViewHolder.updateHint.setVisibility(View.GONE);
            // Without a cloud login, the icon is fetched from the router: for example, a
            // local_app_icon_url of "/icons/a.png" becomes routerBaseUrl followed by
            // "/icons/a.png".
            if (!MainApplication.isCloudLogin()) {
                String defaultUrl = cursor.getString(cursor
                        .getColumnIndex("local_app_icon_url"));
                iconUrl = routerBaseUrl + defaultUrl;
            }
            // A new listener is created on every bind because recycled views are rebound to other
            // rows.
            itemViewHolder.itemLayout.setOnClickListener(new ItemClickListener(this,englishName));
            // The id is tagged on both the row and its button; ItemClickListener reads only the
            // row's tags.
            itemViewHolder.itemLayout.setTag(
                    R.string.plugin_id, id);
            itemViewHolder.actionButton.setTag(
                    R.string.plugin_id, id);

            // Captures can_update and status at bind time; taps use these values until the row is
            // bound again.
            itemViewHolder.itemLayout.setTag(
                    R.string.button_element, new ButtonState(action, pluginStatus, itemViewHolder.actionButton));
            updateItemStatus(action, pluginStatus, itemViewHolder);
            itemViewHolder.iconView.setDefaultImageResId(R.drawable.white_logo);
            itemViewHolder.iconView.setErrorImageResId(R.drawable.white_logo);
            // encodeLastPathSegment is applied to the full URL; white_logo shows while the icon
            // loads and when it fails.
            itemViewHolder.iconView.setImageUrl(CommonUtils.encodeLastPathSegment(iconUrl),imageLoader);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ItemViewHolder itemViewHolder = new ItemViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cv = layoutInflater.inflate(R.layout.app_list_item, parent, false);
            itemViewHolder.itemLayout = (RelativeLayout) cv.findViewById(R.id.app_item);
            itemViewHolder.iconView = (NetworkImageView) cv.findViewById(R.id.app_icon);
            itemViewHolder.nameView = (TextView) cv.findViewById(R.id.app_name);
            itemViewHolder.actionButton = (TextView) cv.findViewById(R.id.btn_right);
            itemViewHolder.updateHint = (TextView) cv.findViewById(R.id.new_version_instruction_text);
            itemViewHolder.indicator = (ImageView) cv.findViewById(R.id.iv_indicator);
            cv.setTag(R.string.view_holder, itemViewHolder);
            return cv;
        }

        /**
         * can_update "3" or "4" takes priority over status and shows a fixed text label.
         * Otherwise, status "1" shows a label, "0" hides the button, and any other status shows a
         * disabled label. A null argument leaves the row as it was last bound.
         */
        public void updateItemStatus(String canUpdate,
                                     String status, ItemViewHolder itemViewHolder) {
            if (canUpdate == null || status == null || itemViewHolder == null) {
                return;
            }
            TextView button = itemViewHolder.actionButton;
            ImageView indicator = itemViewHolder.indicator;
            // Re-enabled first, because a recycled row may have been disabled by the last branch
            // below.
            button.setEnabled(true);
            switch (canUpdate) {
                case "3":
                    applyButtonStyle(button, ButtonStyle.TEXT);
                    button.setText("安装中");
                    button.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                    break;
                case "4":
                    applyButtonStyle(button, ButtonStyle.TEXT);
                    button.setText("卸载中");
                    button.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                    break;
                default:
                    if (status.equals("1")) {
                        applyButtonStyle(button, ButtonStyle.TEXT);
                        button.setText("未安装");
                        button.setVisibility(View.VISIBLE);
                        indicator.setVisibility(View.GONE);
                    } else if (status.equals("0")) {
                        button.setVisibility(View.GONE);
                        indicator.setVisibility(View.GONE);
                    } else {
                        applyButtonStyle(button, ButtonStyle.TEXT);
                        button.setText("状态错误");
                        button.setEnabled(false);
                        button.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        /**
         * ItemClickListener calls this only when status is not "0", so from there only status "1"
         * does anything: it opens the plugin info page.
         */
        public void handleStatusAction(String canUpdate,
                                       String pluginStatus, TextView actionButton, String id) {
            if (pluginStatus.equals("1")) {
                openPluginInfo(id);
            } else if (pluginStatus.equals("0")) {
                LogUtil.debug("plugin open");
                MarketService.openPlugin(id, getActivity());
            }
        }

        /**
         * Each style sets the background drawable and text color as a pair.
         */
        public void applyButtonStyle(TextView button, ButtonStyle style) {
            switch (style) {
                case BLUE:
                    button.setBackgroundResource(R.drawable.market_app_item_blue_button_selector);
                    button.setTextColor(getResources().getColor(R.color.white));
                    break;
                case WHITE:
                    button.setBackgroundResource(R.drawable.market_app_item_white_button_selector);
                    button.setTextColor(getResources().getColor(R.color.deep_blue));
                    break;
                case TEXT:
                    button.setBackgroundResource(R.drawable.bg_white_selector);
                    button.setTextColor(getResources().getColor(R.color.black_60));
                    break;
            }
        }

        /**
         * The id travels in the "plugin_id" extra. The activity starts the page with code 101, so
         * the result goes back to the activity.
         */
        public void openPluginInfo(String id) {
            Intent infoIntent = new Intent();
            infoIntent.setClass(getActivity(), PluginInfoActivity.class);
            infoIntent.putExtra("plugin_id", id);
            getActivity().startActivityForResult(infoIntent, 101);
        }

        /**
         * Routes a tapped installed plugin by fixed name or plugin id, and the Wi-Fi check comes
         * first. For example, with wirelessSwitchState "off", 访客网络 or 无线桥接 shows the switch dialog
         * even though both of them have other routes. The repeater and wired extender items open
         * native screens when the current device's sysMode contains 2 or 1 respectively. Anything
         * else goes to MarketService.openPlugin.
         */
        public void handleItemAction(final String id, final String name) {
            if (((wifiSwitchState.equals("off") || wirelessSwitchState.equals("off")) && (name.equals("无线桥接") || name.equals("访客网络")))) {
                showWifiSwitchDialog(id);
            } else if (name.equals("网速测试") || id.equals("SLC8C746C9C66206C0")) {
                AppUtil.startActivity(getActivity(), SpeedTestActivity.class);
            } else if (name.equals("桥接（无线中继）") || id.equals("SL24C0E7C9E4A9666E")) {
                RouterDevice deviceBase = MainApplication.deviceManager.getCurrentDevice();
                if (deviceBase != null && deviceBase.routerState.sysMode.contains(2)) {
                    // On a repeater-mode device with connType 1, only a notice dialog is shown;
                    // any other connection type opens TPRctWirelessRepeaterActivity.
                    if (deviceBase.connType == 1) {
                        ViewUtils.showTipDialogWithButton(getActivity(), R.string.wlan_settings_wds_cloud_login_notice, R.string.dialog_known);
                    } else {
                        AppUtil.startActivity(getActivity(), TPRctWirelessRepeaterActivity.class);
                    }
                } else {
                    MarketService.openPlugin(id, getActivity());
                }
            } else if (name.equals("AP（有线中继）") || id.equals("SL36AF6F23170871F7")) {
                RouterDevice deviceBase = MainApplication.deviceManager.getCurrentDevice();
                if (deviceBase != null && deviceBase.routerState.sysMode.contains(1)) {
                    AppUtil.startActivity(getActivity(), TPRctWiredExtenderActivity.class);
                } else {
                    MarketService.openPlugin(id, getActivity());
                }
            } else {
                MarketService.openPlugin(id, getActivity());
            }
        }


        /**
         * Built in newView and stored under R.string.view_holder, so bindView finds its child
         * views without searching again.
         */
        class ItemViewHolder {
            private RelativeLayout itemLayout;
            private NetworkImageView iconView;
            private TextView nameView;
            private TextView actionButton;
            private TextView updateHint;
            private ImageView indicator;
        }

        /**
         * Stored on the row under R.string.button_element. ItemClickListener branches on
         * pluginStatus and passes all three fields to handleStatusAction.
         */
        class ButtonState {
            public String action;
            public String pluginStatus;
            public TextView button;

            public ButtonState(String action, String pluginStatus, TextView button) {
                this.action = action;
                this.pluginStatus = pluginStatus;
                this.button = button;
            }
        }

        /**
         * Builds a dialog, so it must run on the main thread; ShowBandGuestTipsTask calls it
         * through runOnUiThread. It uses the activity field as context, so onResume must already
         * have run.
         */
        public void showBandGuestTips() {
            final WarningDialog dialog = new WarningDialog(activity);
            dialog.setTitleText(R.string.band_guest_tips);
            dialog.getContentView().setVisibility(View.GONE);

            dialog.setButtonMode(1);
            dialog.getMiddleButton().setText(getString(R.string.dialog_known));
            // The only button just closes the dialog; the tap that led here does not go on to open
            // the plugin.
            dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }

        /**
         * The right button turns Wi-Fi on and the left one cancels; WifiSwitchDialogListener
         * handles both and keeps the plugin id so it can open the plugin afterwards.
         */
        public void showWifiSwitchDialog(final String pluginId) {
            final WarningDialog dialog = new WarningDialog(activity);
            dialog.setTitleText(R.string.wlan_settings_open_wifi_switch_notice);
            dialog.getContentView().setVisibility(View.GONE);

            dialog.getRightButton().setText(R.string.wlan_settings_open_wifi_switch);
            dialog.getRightButton().setTextColor(getResources().getColor(R.color.main_color));
            dialog.getLeftButton().setText(R.string.common_cancel);

            dialog.setButtonClickListener(new WifiSwitchDialogListener(this, dialog, pluginId));

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Chooses the background and text color pair in applyButtonStyle.
     */
    public enum ButtonStyle {
        BLUE, WHITE, TEXT
    }

    /**
     * Reads and sets have_launch in one step, so it returns true only once until the app's
     * preferences are cleared. commit writes synchronously before onCreate continues.
     */
    private boolean isFirstLaunch() {
        SharedPreferences prefs = getActivity().getSharedPreferences("MarketAllAppsFragment", 0);
        boolean alreadyLaunched = prefs.getBoolean("have_launch", false);
        if (!alreadyLaunched) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("have_launch", true);
            editor.commit();
        }
        return !alreadyLaunched;
    }


    /**
     * Its Handler belongs to the thread that creates the fragment, so onChange runs there.
     */
    public class ListDataObserver extends ContentObserver {
        public ListDataObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes during a background sync are ignored; otherwise the adapter redraws from its
            // current cursor.
            if (!MarketService.backgroundSync && appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
            super.onChange(selfChange);
        }
    }

    /**
     * Each change queues message 100 after 10 ms, and uiHandler collapses a burst of them into one
     * setMarketData call.
     */
    public class MarketDataObserver extends ContentObserver {
        public MarketDataObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(100, 10);
            }
            super.onChange(selfChange);
        }
    }

    /**
     * Runs on the pool thread. Only a return of 0 updates wifiSwitchState; any other result keeps
     * the previous value.
     */
    private void fetchWifiSwitchState() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int ret = RouterSettingsApi.queryCustomWifiSwitch();
                if (ret == 0) {
                    wifiSwitchState = MainApplication.getRouterComm().getSlpStringValue("custom_wireless",
                            "wifi_switch", "enable").getStringValue();
                    LogUtil.infoWithTag("TPRouterSettingsActivity", wifiSwitchState);
                }
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Runs on the pool thread. A return of 0 sets isCloudReady and refreshes wirelessSwitchState;
     * any other result clears isCloudReady and keeps the previous state.
     */
    private void fetchWirelessState() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int ret = RouterSettingsApi.queryWifiSwitch();
                if (ret == 0) {
                    isCloudReady = true;
                    wirelessSwitchState = MainApplication.getRouterComm().getSlpStringValue("wireless",
                            "wifi_switch", "enable").getStringValue();
                    LogUtil.infoWithTag("TPRouterSettingsActivity", wirelessSwitchState);
                } else {
                    isCloudReady = false;
                }
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Sends message 1 to the activity's handler; the host must be a RouterApplicationActivity.
     */
    public void syncWithDut() {
        LogUtil.debug("syncWithDut in marketAllAppsFragment");
        ((RouterApplicationActivity) getActivity()).handler.sendEmptyMessage(1);
    }

}
