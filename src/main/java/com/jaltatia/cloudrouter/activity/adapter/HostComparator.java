package com.jaltatia.cloudrouter.activity.adapter;

import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;

import java.util.Comparator;

/**
 * Orders clients for the grids (RouterHostInfoBean of the blocked list, RouterHostInfoEntity of
 * the clients' tab): this phone first, then by name, then by MAC.
 */
public class HostComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        if (isCurrent(a) != isCurrent(b)) {
            return isCurrent(b) - isCurrent(a);
        }
        int byName = String.valueOf(HostGridAdapter.nameOf(a)).compareToIgnoreCase(String.valueOf(HostGridAdapter.nameOf(b)));
        return byName != 0 ? byName : String.valueOf(HostGridAdapter.macOf(a)).compareToIgnoreCase(String.valueOf(HostGridAdapter.macOf(b)));
    }

    private static int isCurrent(Object host) {
        return host instanceof RouterHostInfoEntity ? ((RouterHostInfoEntity) host).is_cur_host : ((RouterHostInfoBean) host).is_cur_host;
    }
}
