/*
 * Wraps AndPermission runtime permission requests for an Activity or a Fragment behind one
 * listener interface. On API 23 and above, the request runs through AndPermission and the listener
 * is called back later with the granted or denied list. Below 23, onGranted is called at once,
 * inside the request call, with every requested permission, so callers must handle a synchronous
 * callback.
 */
package com.jaltatia.cloudrouter.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    public interface PermissionListener {
        void onGranted(List<String> grantedPermissions);

        /**
         * alwaysDenied holds AndPermission.hasAlwaysDeniedPermission for the denied list, letting
         * the caller tell a refusal that can be asked again from one that cannot.
         */
        void onDenied(List<String> deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(final Activity activity, final PermissionListener permissionListener, String... requestPermissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            AndPermission.with(activity)
                    .runtime()
                    .permission(requestPermissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            permissionListener.onGranted(data);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            permissionListener.onDenied(data, AndPermission.hasAlwaysDeniedPermission(activity, data));
                        }
                    }).start();
        } else {
            permissionListener.onGranted(Arrays.asList(requestPermissions));
        }
    }

    /**
     * Same flow as the Activity overload, with the always-denied check made against the fragment.
     */
    public static void requestPermissions(final Fragment fragment, final PermissionListener permissionListener, String... requestPermissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            AndPermission.with(fragment)
                    .runtime()
                    .permission(requestPermissions)
                    .onGranted(data -> permissionListener.onGranted(data))
                    .onDenied(data -> permissionListener.onDenied(data, AndPermission.hasAlwaysDeniedPermission(fragment, data))).start();
        } else {
            permissionListener.onGranted(Arrays.asList(requestPermissions));
        }
    }

    /**
     * Only reports the current grant state and never prompts.
     */
    public static boolean hasPermissions(Context context, String... requestPermissions){
        return AndPermission.hasPermissions(context, requestPermissions);
    }
}
