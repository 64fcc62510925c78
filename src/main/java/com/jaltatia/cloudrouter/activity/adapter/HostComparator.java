package com.jaltatia.cloudrouter.activity.adapter;

import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import java.util.Comparator;

/**
 * Orders clients for the grids: this phone first, then by name, then by MAC.
 */
public class HostComparator implements Comparator<RouterHostInfoBean> {

    @Override
    public int compare(RouterHostInfoBean a, RouterHostInfoBean b) {
        if (a.is_cur_host != b.is_cur_host) {
            return b.is_cur_host - a.is_cur_host;
        }
        int byName = String.valueOf(a.hostname).compareToIgnoreCase(String.valueOf(b.hostname));
        return byName != 0 ? byName : String.valueOf(a.mac).compareToIgnoreCase(String.valueOf(b.mac));
    }
}
