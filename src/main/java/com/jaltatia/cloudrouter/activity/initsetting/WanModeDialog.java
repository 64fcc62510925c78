/*
 * Bottom-anchored dialog fragment for choosing a WAN connection mode, reporting the choice to the
 * host activity as an integer through WanModeListener. The codes are 1 for dynamic, 2 for static,
 * 3 for PPPoE, 4 for wired relay and 6 for the LTE-labelled row. The arguments control the rows:
 * "recommend_mode" adds a recommended suffix to the row with that code, and "wired_relay" and
 * "support_lte" make those two rows visible. Picking a mode does not dismiss the dialog; only the
 * cancel view does.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.app.Activity;
import android.app.Dialog;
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

public class WanModeDialog extends DialogFragment implements View.OnClickListener {
    private WanModeListener listener;


    /**
     * Keeps the listener only when the host activity implements WanModeListener; otherwise taps on
     * mode rows are ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WanModeListener) {
            listener = (WanModeListener)activity;
        }
    }

    /**
     * Maps each row's view id to its mode code; the dialog stays open after a mode is picked.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.select_mode_pppoe_tv : {
                if(listener != null) listener.onModeSelected(3);
            }break;
            case R.id.select_mode_dynamic_tv:{
                if(listener != null) listener.onModeSelected(1);
            }break;
            case R.id.select_mode_static_tv:{
                if(listener != null) listener.onModeSelected(2);
            }break;
            case R.id.select_mode_wired_relay_tv:{
                if(listener != null) listener.onModeSelected(4);
            }break;
            case R.id.select_mode_monet_tv:{
                if(listener != null) listener.onModeSelected(6);
            }break;
            case R.id.select_mode_cancel_tv:{
                dismiss();
            }break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.layout_setting_guide_select_wan_mode_dialog, container, false);
        TextView pppoeTv = (TextView)v.findViewById(R.id.select_mode_pppoe_tv);
        TextView dynamicTv = (TextView)v.findViewById(R.id.select_mode_dynamic_tv);
        TextView staticTv = (TextView)v.findViewById(R.id.select_mode_static_tv);
        TextView wiredRelayTv = (TextView)v.findViewById(R.id.select_mode_wired_relay_tv);
        TextView lteTv = (TextView)v.findViewById(R.id.select_mode_monet_tv);
        // A missing key reads as 0, which matches no branch, so no row is marked. Example: a value
        // of 3 makes the PPPoE row read as the PPPoE label followed by the recommend string.
        final int recommendMode = getArguments().getInt("recommend_mode");
        if (recommendMode == 1) {
            dynamicTv.setText(getString(R.string.wan_settings_dhcp) + getString(R.string.wan_settings_recommend));
        } else if (recommendMode == 2) {
            staticTv.setText(getString(R.string.wan_settings_static) + getString(R.string.wan_settings_recommend));
        } else if (recommendMode == 3) {
            pppoeTv.setText(getString(R.string.wan_settings_pppoe) + getString(R.string.wan_settings_recommend));
        } else if (recommendMode == 4) {
            wiredRelayTv.setText(getString(R.string.wan_settings_wired_relay) + getString(R.string.wan_settings_recommend));
        } else if (recommendMode == 6) {
            lteTv.setText(getString(R.string.wan_settings_lte) + getString(R.string.wan_settings_recommend));
        }
        // getBoolean defaults to false, so these rows are only made visible when the caller passes
        // true.
        if (getArguments().getBoolean("wired_relay")) {
            v.findViewById(R.id.select_mode_wired_relay_tv).setVisibility(View.VISIBLE);
        }
        if(getArguments().getBoolean("support_lte")) {
            lteTv.setVisibility(View.VISIBLE);
        }
        Dialog dialog = getDialog();
        // All five mode rows and the cancel view share this class's onClick, which dispatches by
        // view id.
        ViewUtils.setClickListeners(this, pppoeTv, dynamicTv, staticTv, wiredRelayTv, lteTv, v.findViewById(R.id.select_mode_cancel_tv));
        // Removes the dialog's title bar; this is requested here, before the dialog shows its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    /**
     * Same window setup as PortDialog: full width, content height, pinned to the bottom, 30% dim
     * and a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.BOTTOM;
            attr.dimAmount = 0.3f;
            window.setWindowAnimations(R.style.PopDialogAnimation);
            window.setAttributes(attr);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Implemented by the host activity; it receives one of the codes 1, 2, 3, 4 or 6.
     */
    public interface WanModeListener{
        void onModeSelected(int mode);
    }
}
