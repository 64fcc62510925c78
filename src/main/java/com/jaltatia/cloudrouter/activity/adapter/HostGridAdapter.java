/*
 * Shows one page of a shared client list in a grid, where slot s maps to list index page *
 * pageSize + s. The list may hold either client type. macOf and nameOf choose the field by
 * instanceof and treat anything that is not an entity as a bean. Each cell is built in code as a
 * vertical layout with an icon over a single-line name, and it is reused through convertView.
 */
package com.jaltatia.cloudrouter.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.IconHelper;

import java.util.List;

/**
 * One page of a client grid: the clients page * pageSize up to the next page of the shared list
 * (RouterHostInfoBean or RouterHostInfoEntity),
 * each as its maker's icon over its name; the selected one (a slot of this page, -1 for none) is
 * shown selected.
 */
public class HostGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> hosts;
    private final int page;
    private final int pageSize;
    private final IconHelper iconHelper;
    /**
     * -1 matches no slot, so nothing is shown selected until setSelectedIndex is called; the value
     * is a slot on this page, not a list index.
     */
    private int selectedIndex = -1;

    public HostGridAdapter(GridView grid, Context context, List<?> hosts, int page, int pageSize) {
        this.context = context;
        this.hosts = hosts;
        this.page = page;
        this.pageSize = pageSize;
        this.iconHelper = new IconHelper(context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** The index in the shared list of this page's slot. */
    public int getListIndex(int position) {
        return page * pageSize + position;
    }

    @Override
    public int getCount() {
        // Example with pageSize 8 and 19 clients: pages 0 and 1 have 8 slots, page 2 has 3, and
        // page 3 gets max(0, -5) = 0 instead of a negative count.
        return Math.max(0, Math.min(pageSize, hosts.size() - page * pageSize));
    }

    @Override
    public Object getItem(int position) {
        return hosts.get(getListIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, so ids stay distinct across pages.
        return getListIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(new ImageView(context));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setSingleLine(true);
            item.addView(name);
        }
        // The icon is looked up from the first 8 characters of the MAC, which must be at least
        // that long. The name is URL-decoded before it is shown.
        Object host = hosts.get(getListIndex(position));
        ((ImageView) item.getChildAt(0)).setImageResource(iconHelper.getIconRes(macOf(host).substring(0, 8), 1));
        ((TextView) item.getChildAt(1)).setText(CommonUtils.urlDecode(nameOf(host)));
        // Selection is set on every bind, so a recycled cell does not keep a stale selected state.
        item.setSelected(position == selectedIndex);
        return item;
    }

    static String macOf(Object host) {
        return host instanceof RouterHostInfoEntity ? ((RouterHostInfoEntity) host).mac : ((RouterHostInfoBean) host).mac;
    }

    static String nameOf(Object host) {
        return host instanceof RouterHostInfoEntity ? ((RouterHostInfoEntity) host).hostname : ((RouterHostInfoBean) host).hostname;
    }
}
