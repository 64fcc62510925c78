/*
 * Pager adapter over a growing list of prebuilt views. addPage appends a view, and the pager
 * attaches or detaches that same view object as pages come and go, so each page's view is kept and
 * reused.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the status screen's pager; each page is a view added with addPage.
 */
class WlanPagerAdapter extends PagerAdapter {
    final TPRouterStatusActivity activity;
    private final ArrayList<View> pages = new ArrayList<View>();

    WlanPagerAdapter(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    void addPage(View page) {
        pages.add(page);
        // ViewPager throws an IllegalStateException when the count changes without this
        // notification.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view. It stays in pages, so instantiateItem can add the same
        // object back later.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so matching is by identity.
        return view == object;
    }
}
