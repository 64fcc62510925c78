package com.jaltatia.cloudrouter.activity.adapter;

import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

/**
 * The views of a client row and the client it shows (null for a row without one).
 */
public class HostViewHolder {
    public RouterHostInfoBean host;
    TextView nameText;
    TextView detailText;
    TextView speedText;
    Button blockButton;
}
