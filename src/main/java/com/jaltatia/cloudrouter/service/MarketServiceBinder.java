package com.jaltatia.cloudrouter.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jaltatia.cloudrouter.util.LogUtil;

/**
 * A binder class to provide market service for internal usage.
 */
public class MarketServiceBinder {

    private boolean connected = false;

    private Context context;

    private boolean bound;

    public ConnectionListener listener;
    public MarketService marketService = null;

    private static MarketServiceBinder instance;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LogUtil.verboseObject(this, "onServiceConnected");
            connected = true;
            MarketService.LocalBinder binder = (MarketService.LocalBinder) service;
            marketService = binder.getService();
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            connected = false;
            marketService = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    private MarketServiceBinder(Context context) {
        this.context = context;
        bind();
    }

    /**
     * Get the instance of MarketServiceBinder class.
     *
     * @param context Context of the application.
     * @return A singleton of MarketServiceBinder.
     */
    public static MarketServiceBinder getInstance(Context context) {
        if (instance == null) {
            instance = new MarketServiceBinder(context);
        }
        return instance;
    }

    /**
     * Bind to MarketService.
     */
    public void bind() {
        LogUtil.verboseObject(this, "doBindService");
        boolean ret = context.bindService(new Intent(context,
                MarketService.class), connection, Context.BIND_AUTO_CREATE);
        if (!ret) {
            LogUtil.info("service bind failed");
        }
        bound = true;
    }

    /**
     * Set a listener for connect event and disconnect event.
     *
     * @param listener A listener of user to handle event.
     */
    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Get the service.
     */
    public MarketService getService() {
        return marketService;
    }

    /**
     * Whether the service is connected or not.
     *
     * @return whether the service is connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Release the service. Unbind from the service and
     * mark it as disconnected.
     */
    public void release() {
        unbind();
        connected = false;
    }

    void unbind() {
        if (bound) {
            LogUtil.verboseObject(this, "undoBindService");
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * A listener interface for connection events.
     */
    public interface ConnectionListener {

        /**
         * Called when connected to MarketService.
         */
        void onConnected();

        /**
         * Called when disconnected from MarketService.
         */
        void onDisconnected();
    }

}
