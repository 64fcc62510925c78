/*
 * Bottom-anchored dialog fragment that lists the entries of a PortMap passed in the "port"
 * argument, one tappable row per entry, and reports the chosen port key to the host activity
 * through PortListener. The listener is taken from the activity in onAttach, so if the host does
 * not implement PortListener, rows do nothing when tapped. Tapping a row does not close the
 * dialog; only the cancel view calls dismiss.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;

public class PortDialog extends DialogFragment implements View.OnClickListener {
    private PortListener listener;


    /**
     * Keeps the listener only when the host activity implements PortListener; otherwise it stays
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PortListener) {
            listener = (PortListener)activity;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.select_port_cancel_tv:{
                dismiss();
            }break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The arguments must hold a serializable PortMap under "port"; its map supplies both the
        // row labels and the values reported back.
        final PortMap portMap  = (PortMap) getArguments().getSerializable("port");

        View v = inflater.inflate(R.layout.layout_setting_guide_select_wan_port_dialog, container, false);
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.select_port_item_container);
        // HashMap iteration order decides the row order. Each row shows the mapped value but
        // reports its key.
        for (String port : portMap.getPorts().keySet()) {
            TextView tv = new TextView(getActivity());
            final String finalPort = port;
            String portName = portMap.getPorts().get(port);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            // The 16 dp and 12 dp padding are converted to pixels by AppUtil before they are
            // applied.
            tv.setPadding(AppUtil.dpToPx(16), AppUtil.dpToPx(12), AppUtil.dpToPx(16), AppUtil.dpToPx(12));
            tv.setText(portName);
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_80));
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPortSelected(finalPort);
                    }
                }
            });
            ll.addView(tv);
        }
        Dialog dialog = getDialog();
        ViewUtils.setClickListeners(this, v.findViewById(R.id.select_port_cancel_tv));
        // Removes the dialog's title bar; this is requested here, before the dialog shows its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    /**
     * Done in onStart because the dialog window exists by then: it becomes full width, content
     * height and pinned to the bottom, with a 30% dim and a transparent background.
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
     * Implemented by the host activity to receive the key of the tapped port.
     */
    public interface PortListener {
        void onPortSelected(String port);
    }
}
