/*
 * Shows a centred, title-less progress dialog with a spinning image and a message, and runs the
 * location-permission flow for subclasses. ensureLocationReady may show a tip first, then
 * requestLocationPermission hands a PermissionResultHandler to PermissionUtil. That handler's
 * dialogs park the Clearable in mPermissionCallback before opening a system settings screen, and
 * onResume clears it when the fragment comes back. The message setters post to the UI thread and
 * need an attached activity and a view already built by onCreateView.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

public class BaseProgressDialogFragment extends DialogFragment {
    protected boolean busy;
    protected boolean cancelled;
    private String mBackMessage;
    private DismissListener mDismissListener;
    /**
     * Package-private so the settings-dialog listeners can park the callback here before leaving
     * the app; onResume clears it and sets it back to null.
     */
    Clearable mPermissionCallback;
    protected TextView messageView;

    /**
     * Does nothing without an attached, unfinished activity. With location permission, or once
     * the tip has been shown, it requests straight away. Otherwise a tip dialog comes first, its
     * button leads to the request, and the shown flag is set when the tip is shown.
     */
    protected void ensureLocationReady(final Clearable callback) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (AppUtil.hasLocationPermission(getActivity()) || PreferenceHelper.isPermissionLocationShown()) {
                requestLocationPermission(callback);
                return;
            }
            WarningDialog oWarningDialog = AppUtil.buildPermissionTipDialog(getActivity());
            oWarningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                @Override
                public void onClick(View v) {
                    BaseProgressDialogFragment.this.requestLocationPermission(callback);
                    oWarningDialog.dismiss();
                }
            });
            oWarningDialog.show();
            // Set right after showing, so later calls skip the tip and go straight to the request,
            // even if the tip's button was never pressed.
            PreferenceHelper.setPermissionLocationShow(true);
        }
    }

    /**
     * Asks for coarse and fine location together; the handler gets this fragment so its dialogs
     * and settings screens can use its activity.
     */
    protected void requestLocationPermission(Clearable callback) {
        PermissionUtil.requestPermissions(this, new PermissionResultHandler(this, callback), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setBackEnabled(final boolean enable) {
        // Replaces any key listener the dialog had, and needs getDialog() to be non-null when
        // called.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. When back is allowed, or for any other key,
                // returning false lets the dialog handle the key normally; otherwise returning
                // true consumes back so the dialog stays open, with a toast only if a back message
                // is set.
                if (enable || keyCode != 4) {
                    return false;
                }
                if (!TextUtils.isEmpty(BaseProgressDialogFragment.this.mBackMessage)) {
                    ToastUtil.showToast(BaseProgressDialogFragment.this.mBackMessage);
                }
                return true;
            }
        });
    }

    public void setBackMessage(String message) {
        this.mBackMessage = message;
    }

    /**
     * The flag is stored before dismiss, so it is already set when the DismissListener runs.
     */
    public void setCancelledAndDismiss(boolean cancelled2) {
        this.cancelled = cancelled2;
        dismiss();
    }

    /**
     * Posted to the UI thread so background work can update the text.
     */
    public void setMessageRes(final int res) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseProgressDialogFragment.this.messageView.setText(res);
            }
        });
    }

    public void setMessage(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseProgressDialogFragment.this.messageView.setText(msg);
            }
        });
    }

    @Override
    public void dismiss() {
        // The listener runs before super.dismiss, while the dialog is still showing; a null
        // listener is skipped.
        DismissListener dismissListener = this.mDismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; the look comes from the FragmentDialogProgress
        // theme.
        setStyle(0, R.style.FragmentDialogProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feature 1 removes the title bar and must be requested before content is added. The
        // window then gets a transparent background, wrap-content size and centre gravity (17),
        // and touches outside no longer cancel it.
        getDialog().requestWindowFeature(1);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(-2, -2);
        getDialog().setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = 17;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.dialog_process, container, false);
        // Kept for setMessage and setMessageRes, which fail if they run before this line.
        this.messageView = (TextView) view.findViewById(R.id.tv_process_dialog_msg);
        ((ImageView) view.findViewById(R.id.iv_process_dialog_img)).startAnimation(AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading));
        return view;
    }

    interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This branch runs when the user comes back from a settings screen opened by the
        // permission dialogs. The stored callback is cleared once and then set to null, so a later
        // resume does not clear it again.
        if (this.mPermissionCallback != null) {
            LogUtil.verboseWithTag("BaseProgressDialogFragment", "mPermissionCallback.callback()");
            this.mPermissionCallback.clear();
            this.mPermissionCallback = null;
        }
    }
}
