/*
 * Shows a bottom-anchored dialog for managing one bound router, titled with its cloud id and
 * offering unbind, modify alias and cancel. The id and an offline flag travel in the arguments
 * bundle from newInstance to onCreateView, which hides the alias option for offline routers.
 * Unbind and modify-alias taps are forwarded to the host activity when it implements
 * RouterManageListener, and cancel only dismisses the dialog.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

public class RouterManageDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView unbindView;
    private TextView cancelView;
    private TextView modifyAliasView;
    private RouterManageListener listener;

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * system recreates the fragment; onCreateView reads them back from that bundle.
     */
    public static RouterManageDialogFragment newInstance(String cloudId, boolean isOffline) {
        RouterManageDialogFragment fragment = new RouterManageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CLOUD_ID", cloudId);
        bundle.putBoolean("EXTRA_IS_OFFLINE", isOffline);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host does not implement the listener, listener stays null, and unbind and
        // modify-alias taps then do nothing.
        if (activity instanceof RouterManageListener) {
            listener = (RouterManageListener) activity;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Neither action dismisses the dialog here; closing it after unbinding or renaming is
            // left to the listener.
            case R.id.router_unbind_tv:
                if (listener != null) {
                    listener.onUnbindClick();
                }
                break;

            case R.id.router_modify_alias_tv:
                if (listener != null) {
                    listener.onModifyAliasClick();
                }
                break;

            case R.id.router_cancel_tv:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String cloudId = getArguments().getString("EXTRA_CLOUD_ID");
        boolean isOffline = getArguments().getBoolean("EXTRA_IS_OFFLINE");
        View root = inflater.inflate(R.layout.layout_router_manage, container, false);
        titleView = (TextView) root.findViewById(R.id.router_binding_id_tv);
        titleView.setText(getString(R.string.router_manage_dialog_title, cloudId));
        unbindView = (TextView) root.findViewById(R.id.router_unbind_tv);
        modifyAliasView = (TextView) root.findViewById(R.id.router_modify_alias_tv);
        // For an offline router the alias option is set to GONE, so it takes no space and cannot
        // be tapped.
        if(isOffline) {
            modifyAliasView.setVisibility(View.GONE);
        }
        cancelView = (TextView) root.findViewById(R.id.router_cancel_tv);
        ViewUtils.setClickListeners(this, unbindView, modifyAliasView, cancelView);
        // The title bar must be turned off before the dialog's content view is set, and
        // DialogFragment sets that content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so these settings override the window
        // defaults. The result is full width, content height, pinned to the bottom, with 0.3
        // dimming behind it.
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.3f;
            window.setWindowAnimations(R.style.PopDialogAnimation);
            window.setAttributes(lp);
            // Clears the default dialog frame so that only the layout's own background is visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface RouterManageListener {
        void onUnbindClick();

        void onModifyAliasClick();
    }
}
