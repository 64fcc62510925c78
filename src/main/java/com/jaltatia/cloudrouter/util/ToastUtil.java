/*
 * Shows short custom-layout toasts from any thread by posting the work to the main looper. Every
 * call reuses one static Toast, created on first show with the application context, and gives it a
 * freshly inflated toast_custom view, so a new message replaces whatever that toast last showed.
 * The showToast and showErrorToast variants differ only in their icon, and they resolve string ids
 * through CommonUtils.getStringSafe before calling showTextToast.
 */
package com.jaltatia.cloudrouter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

public class ToastUtil {
    /**
     * Read and written only inside runnables posted to the main looper, so every access happens on
     * one thread.
     */
    private static Toast toast;

    public static void showToast(int msgId) {
        String msg = CommonUtils.getStringSafe(msgId);
        ToastUtil.showTextToast(msg, R.drawable.point_blue);
    }

    public static void showToast(String notice) {
        ToastUtil.showTextToast(notice, R.drawable.point_blue);
    }

    public static void showErrorToast(int msgId) {
        String msg = CommonUtils.getStringSafe(msgId);
        ToastUtil.showTextToast(msg, R.drawable.point_red);
    }

    public static void showErrorToast(String notice) {
        ToastUtil.showTextToast(notice, R.drawable.point_red);
    }

    /**
     * Sets the text from the resource id directly, not through getStringSafe, and centers the
     * toast. Because the Toast is shared, that gravity stays for later showTextToast calls, which
     * never set it.
     */
    public static void showIconToast(final int iconId, final int msgId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(toast == null) {
                    toast = new Toast(MainApplication.getAppContext());
                }
                LayoutInflater inflater = (LayoutInflater) MainApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastRoot = inflater.inflate(R.layout.toast_custom, null);
                ImageView img = (ImageView)toastRoot.findViewById(R.id.img_toast_img);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(iconId);
                TextView txt = (TextView)toastRoot.findViewById(R.id.tv_toast_msg);

                txt.setText(msgId);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

    /**
     * iconId is an Integer so that callers can pass null for a text-only toast.
     */
    public static void showTextToast(final String text, final Integer iconId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(toast == null) {
                    toast = new Toast(MainApplication.getAppContext());
                }
                LayoutInflater inflater = (LayoutInflater) MainApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastRoot = inflater.inflate(R.layout.toast_custom, null);

                // With a null iconId, the image view keeps the visibility declared in
                // toast_custom.
                if(iconId != null) {
                    ImageView img = (ImageView)toastRoot.findViewById(R.id.img_toast_img);
                    img.setVisibility(View.VISIBLE);
                    img.setImageResource(iconId);
                }
                TextView txt = (TextView)toastRoot.findViewById(R.id.tv_toast_msg);
                txt.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

}
