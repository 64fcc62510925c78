/*
 * Fragment base that turns lifecycle and hide/show changes into onVisible and onInvisible hooks. A
 * fragment counts as visible only while it is both resumed and not hidden. Pausing a shown
 * fragment or hiding a resumed one calls onInvisible, and resuming a shown fragment or showing a
 * resumed one calls onVisible.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.app.Activity;
import android.app.Fragment;

public class VisibleAwareFragment extends Fragment {
    protected void onInvisible() {
    }

    protected void onVisible() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isResumed()) {
                onInvisible();
            }
        } else if (isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }
}
