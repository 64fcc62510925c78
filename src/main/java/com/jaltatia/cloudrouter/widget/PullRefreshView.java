package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Vertical container that puts a refresh header above its content. Pulling the content down while
 * it is scrolled to its top opens the header; releasing it past the header height starts a
 * refresh, which lasts until stopRefresh. A disabled view ignores pulls.
 */
public class PullRefreshView extends LinearLayout {

    private LinearLayout header;
    private ImageView headerImage;
    private int refreshHeight;
    private int touchSlop;
    private float downY;
    private boolean dragging = false;
    private boolean refreshing = false;
    private OnRefreshListener refreshListener;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = ViewUtils.dpToPx(context, 60.0f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerImage = new ImageView(context);
        headerImage.setImageResource(R.drawable.title_bar_loading);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.addView(headerImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The header is the first child, so the children from XML are laid out below it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Opens the header and calls the listener, as a released pull does. Does nothing while a
     * refresh is running.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.round_loading));
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        dragging = false;
        headerImage.clearAnimation();
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    /**
     * The content is the first child after the header. Without one there is nothing to scroll.
     */
    private boolean canContentScrollUp() {
        if (getChildCount() < 2) {
            return false;
        }
        View content = getChildAt(1);
        return content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance, capped at twice the refresh height, so the pull feels
                // heavy.
                float pulled = Math.max(event.getY() - downY, 0) / 2;
                setHeaderHeight((int) Math.min(pulled, refreshHeight * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (header.getLayoutParams().height >= refreshHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh(PullRefreshView view);
    }
}
