/*
 * Shows the router's installed market plugins in a list built from the market content provider,
 * along with a line of free-space text. Loading starts either from onResume, when the provider
 * reports pending descriptions, or from the EventBus callback getMarketPluginComplete. Both paths
 * first get the MarketService from MarketServiceBinder. onResume keeps polling through handler
 * every 200 ms until that service exists. loadAppList creates the adapter once from a cursor and
 * afterwards only refreshes it, while a ContentObserver refreshes the adapter and storage text
 * when provider data changes.
 */
package com.jaltatia.cloudrouter.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.callback.RequestOptions;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.util.BitmapLruCache;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.MarketAppListAdapter;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

public class MarketInstalledAppsFragment extends Fragment {
    private View rootView = null;
    private static final String[] PROJECTION = new String[] {
            "_id",                  // 0
            "plugin_id",            // 1
            "name",                 // 2
            "app_icon_url",         // 3
            "can_update",           // 4
            "status",               // 5
            "local_app_icon_url",   // 6
            "property",             // 7
            "last_app_icon_url",    // 8
            "last_name",            // 9
    };

    /**
     * Static, so it is shared by every instance. It starts from the cloudrouter.router.default_ip
     * system property, with a built-in fallback. onCreate overwrites it whenever the stored router
     * IP passes isValidIp, and the new value stays until a later onCreate writes another.
     */
    public static String sLocalRouterUrl = "http://" + System.getProperty("cloudrouter.router.default_ip", "192.168.1.1");

    public static void reset() {
    }

    private ContentResolver mContentResolver;
    private RequestQueue mRequestQueue;
    private ListView mListView;
    private MarketAppListAdapter mAdapter;
    private TextView mStorageInfo;
    /**
     * Built with the fragment, so the Handler inside it binds to the thread that constructs the
     * fragment, and onChange callbacks are delivered there.
     */
    private MarketContentObserver mMarketContentObserver = new MarketContentObserver();
    private RouterApplicationActivity mHostActivity;
    private MarketServiceBinder mMarketServiceBinder;
    private MarketService mMarketService;

    @Override
    public void onDestroy() {
        // Drops a pending retry message, so the 200 ms polling loop in handler cannot reach
        // loadAppList after the fragment is destroyed.
        handler.removeMessages(1);
        if (null != mContentResolver) {
            mContentResolver.unregisterContentObserver(mMarketContentObserver);
        }
        if (null != mAdapter) {
            mAdapter.close2();
        }
        // EventBus.getDefault().unregister(this) pairs with the EventBus.getDefault().register(this, ...) call in onCreate.
        mRequestQueue.stop();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (null != mHostActivity) {
            // Pairs with registerUnifyProcess in onResume, where the host reference is fetched
            // again on every resume.
            mHostActivity.unregisterUnifyProcess();
        }
        LogUtil.debug("MarketService sInitPeriod" + MarketService.backgroundSync);
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.debug("install app fragment onResume");
        if (null != mListView) {
            // Reloads only when onCreateView has already built the list and the provider reports
            // pending descriptions; otherwise the rows already shown are left as they are.
            if (MarketContentProvider.hasPendingDescription(mContentResolver)) {
                LogUtil.debug("load db data to view");
                bindMarketService();
                if (null != mMarketService) {
                    LogUtil.info("mMarketService != null");
                    loadAppList();
                } else {
                    LogUtil.info("mMarketService == null");
                    // The service is not ready yet. Message 1 makes handler retry the bind every
                    // 200 ms until it succeeds or onDestroy removes the message.
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
        // The host must be a RouterApplicationActivity, or this cast throws ClassCastException.
        mHostActivity = (RouterApplicationActivity) getActivity();
        if (null != mHostActivity) {
            mHostActivity.registerUnifyProcess();
        }
        super.onResume();
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Only message 1 is handled: rebind, then either load the list or schedule the next
            // try after 200 ms. The poll has no limit other than the service appearing or
            // onDestroy removing the message.
            switch(msg.what){
                case 1:
                    bindMarketService();
                    if (null != mMarketService) {
                        loadAppList();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 200);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is recreated, so
        // mListView and mStorageInfo keep pointing at the same widgets.
        if (null == rootView) {
            rootView = inflater.inflate(
                    R.layout.fragment_market_installed_apps, container, false);
            mListView = (ListView) rootView.findViewById(R.id.market_installed_app_list);
            mStorageInfo = (TextView) rootView.findViewById(R.id.storage_info);
        }
        return rootView;
    }

    public boolean isValidIp(String inputIp) {
        LogUtil.debug("check ip is legal, ip:" + inputIp);
        if (inputIp == null || inputIp.isEmpty()) {
            return false;
        }

        final String PATTERN =
                "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return inputIp.matches(PATTERN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mContentResolver = getActivity().getContentResolver();
        // The true flag also covers descendant URIs, so a change to any app row under APP_LIST_URI
        // reaches MarketContentObserver.onChange.
        mContentResolver.registerContentObserver(MarketContentProvider.APP_LIST_URI, true, mMarketContentObserver);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        new ImageLoader(mRequestQueue, new BitmapLruCache());
        // The subscriber method is named here as a string, so this argument must keep matching
        // getMarketPluginComplete; events of type RequestOptions are routed to that method.
        EventBus.getDefault().register(this, "getMarketPluginComplete",RequestOptions.class);

        String localRouterIP = PreferenceHelper.getRouterIp("");
        // A stored IP that fails the check leaves sLocalRouterUrl unchanged.
        if (isValidIp(localRouterIP)) {
            sLocalRouterUrl = "http://" + localRouterIP;
        }
        LogUtil.debug("localRouterIP get from dut is:" + localRouterIP);
        LogUtil.debug("localRouterIP cloud app used is:" + sLocalRouterUrl);

        super.onCreate(savedInstanceState);
    }

    public void getMarketPluginComplete(RequestOptions options){
        LogUtil.debug("getMarketPluginComplete InstalledApp");
        // The event can arrive after the fragment is detached, and then there is no activity to
        // build the binder from. It may also arrive off the main thread, which is why the reload
        // below goes through runOnUiThread.
        if(this.getActivity() == null){
            return;
        }
        mMarketServiceBinder = MarketServiceBinder.getInstance(getActivity());
        mMarketService = mMarketServiceBinder.getService();
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAppList();
            }
        });

    }

    public void loadAppList() {

        // Queries every row under APP_LIST_URI with the adapter's projection. An empty result is
        // only logged and still flows on to the adapter.
        Cursor c =  mContentResolver.query(MarketContentProvider.APP_LIST_URI,
                MarketAppListAdapter.PROJECTION, null, null , null);
        if(!c.moveToFirst()){
            LogUtil.info("MarketInstalledAppsFragment cursor.moveToFirst fail");
        }

        // Checked after the query so that the cursor just opened is closed when the fragment has
        // been detached.
        if (this.getActivity() == null) {
            c.close();
            return;
        }

        mStorageInfo.setText(MarketContentProvider.getAvailableSpaceText(mContentResolver));

        // Only the first call hands its cursor and mMarketService to a new adapter. Later calls
        // close their own cursor unused and rely on the existing adapter's filter to refresh.
        if (null == mAdapter) {
            mAdapter = new MarketAppListAdapter(
                    getActivity(), R.layout.app_list_item, c, mMarketService, MarketAppListAdapter.PluginType.INSTALLED_PLUGIN);
        } else {
            c.close();
        }

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the adapter's filter with an empty constraint. When it completes, a
                // ListView with no items gets the adapter attached, which covers the first load;
                // otherwise the list is only notified.
                mAdapter.getFilter().filter("", new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (mListView.getCount() <= 0) {
                            LogUtil.debug("mListView.getCount() <= 0");
                            mListView.setAdapter(mAdapter);
                        } else {
                            LogUtil.debug("mListView.getCount() > 0");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    public void bindMarketService() {
        mMarketServiceBinder = MarketServiceBinder.getInstance(getActivity());
        mMarketService = mMarketServiceBinder.getService();
    }

    public void updateStorageInfo() {
        mStorageInfo.setText(MarketContentProvider.getAvailableSpaceText(mContentResolver));
    }

    /**
     * Refreshes only once loadAppList has built the adapter. Changes that arrive earlier are
     * skipped, because the first load reads the provider at that point anyway.
     */
    public class MarketContentObserver extends ContentObserver {
        public MarketContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
                updateStorageInfo();
            }
            super.onChange(selfChange);
        }
    }
}
