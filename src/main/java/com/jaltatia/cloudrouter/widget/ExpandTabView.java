/*
 * Turns a list of content views into a horizontal row of toggle buttons that share one drop-down
 * PopupWindow. setContent wraps each view in a RelativeLayout and adds a matching button, and the
 * button's tag holds the layout's index. Clicking a button makes it the main one, unchecks the
 * others and calls toggleTab, which opens, closes or switches the popup. To switch, the open popup
 * is dismissed with this view as the dismiss listener, and onDismiss reopens it with the newly
 * selected layout. setContent must be called before any button can be clicked, and the context
 * must be an Activity.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.widget.PopupWindowCompat;

import com.jaltatia.cloudrouter.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
    private final int initialIndex = 0;
    
    private PopupWindow popupWindow;
    
    private Context context;
    
    private int screenHeight;
    private int screenWidth;
    /**
     * Parallel to contentLayouts: index i in both belongs to the same tab, and button i carries i
     * as its tag.
     */
    List<CustomToggleButton> toggleButtons = new ArrayList<CustomToggleButton>();
    CustomToggleButton mainToggleButton;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private ArrayList<RelativeLayout> contentLayouts = new ArrayList<RelativeLayout>();
    
    View indicatorView;
    /**
     * Index into contentLayouts, taken from the clicked button's tag.
     */
    int selectedTab;
    
    @Override
    public void onDismiss() {
        // Reached only through the listener set in toggleTab when switching tabs; it reopens with
        // selectedTab's layout, then unregisters so a plain dismiss does not reopen the popup.
        showPopup(selectedTab);
        popupWindow.setOnDismissListener(null);
    }
    
    public ExpandTabView(Context contextVar) {
        super(contextVar);
        initDisplay(contextVar);
    }
    
    public ExpandTabView(Context contextVar, AttributeSet attrs) {
        super(contextVar, attrs);
        initDisplay(contextVar);
    }
    
    private void initDisplay(Context contextVar) {
        this.context = contextVar;
        // A context that is not an Activity throws ClassCastException here; the size is read once
        // and later used as the popup's size.
        screenWidth = ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity)this.context).getWindowManager().getDefaultDisplay().getHeight();
        setOrientation(HORIZONTAL);
    }
    
    final void toggleTab() {
        if (popupWindow == null) {
            // Created lazily on the first toggle, screen-sized, with the current tab's layout as
            // its first content.
            popupWindow = new PopupWindow(contentLayouts.get(selectedTab), screenWidth, screenHeight);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Keeps the drop-down below this view rather than over it.
        PopupWindowCompat.setOverlapAnchor(popupWindow, false);
        if (mainToggleButton.isExpanded()) {
            if (!popupWindow.isShowing()) {
                showPopup(selectedTab);
            } else {
                // An open popup while the clicked button is expanded means another tab was chosen:
                // dismiss, and onDismiss shows the new layout.
                popupWindow.setOnDismissListener(this);
                popupWindow.dismiss();
            }
            
            updateIndicator();
        } else {
            
            // The clicked button was collapsed, so any open popup closes.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            
            updateIndicator();
        }
    }
    
    private void showPopup(int index) {
        if (indicatorView != null) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        
        View view = contentLayouts.get(selectedTab).getChildAt(0);
        // Content is replaced only when it differs, so reopening the same tab keeps its layout in
        // place.
        if (popupWindow.getContentView() != contentLayouts.get(index)) {
            popupWindow.setContentView(contentLayouts.get(index));
        }
        
        // Drops down directly under this view with no offset.
        popupWindow.showAsDropDown(this, 0, 0);
    }
    
    private void updateIndicator() {
        int uncheckCount = 0;
        for (int num = 0; num < toggleButtons.size(); num++) {
            if (!toggleButtons.get(num).isExpanded()) {
                uncheckCount++;
            }
        }
        // Hidden only when no button is expanded; with an empty button list the count is 0 == 0,
        // so it is hidden as well.
        if (uncheckCount == toggleButtons.size()) {
            if (indicatorView != null) {
                indicatorView.setVisibility(View.GONE);
            }
        } else {
            if (indicatorView != null) {
                indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 获取按钮文字
     *
     * @param index
     */
    public String getTabText(int index) {
        // An index past the end or a button with null text gives ""; only the upper bound is
        // checked.
        if (index < toggleButtons.size() && toggleButtons.get(index).getText() != null) {
            return toggleButtons.get(index).getText().toString();
        } else {
            return "";
        }
    }

    public void setTabText(String text, int index) {
        // An index past the end is ignored.
        if (index < toggleButtons.size()) {
            toggleButtons.get(index).setText(text);
        }
    }

    public void setContent(ArrayList<String> mTextArray, ArrayList<View> viewArray, View indicator) {
        // The indicator is stored even if the method returns early on a null context.
        this.indicatorView = indicator;
        if (context == null)
            return;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must hold at least as many titles as viewArray has views, since title m is read for view
        // m.
        tabTitles = mTextArray;
        for (int m = 0; m < viewArray.size(); m++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Each tab's content is 70% of the screen height, e.g. 1920px gives (int)1344.0 =
            // 1344px.
            RelativeLayout.LayoutParams mateLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(screenHeight * 0.7));
            mateLayout.leftMargin = 0;
            mateLayout.rightMargin = 0;
            relativeLayout.addView(viewArray.get(m), mateLayout);
            contentLayouts.add(relativeLayout);
            relativeLayout.setTag(0);
            // Inflated with attachToRoot false and then added, so this row's LinearLayout params
            // apply to the button.
            CustomToggleButton tButton = (CustomToggleButton)mInflater.inflate(R.layout.toggle_button, this,false);
            addView(tButton);
            toggleButtons.add(tButton);
            // The tag equals the index of the layout just added; calling setContent again appends,
            // so indices keep counting.
            tButton.setTag(contentLayouts.size() - 1);
            tButton.setText(tabTitles.get(m));
            relativeLayout.setOnClickListener(new LayoutClickListener(this));
            relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.app_custom_popup_bottom_bg));
            tButton.setOnToggleListener(new ToggleListener(this));
        }
    }
    
    /**
     * 用于页面返回事件
     */
    public boolean handleBackPressed() {
        Log.e("haha", "back");
        if (popupWindow != null && popupWindow.isShowing()) {
            // Returns true only when an open popup was closed, so the caller knows whether the
            // back press was used.
            popupWindow.dismiss();
            if (mainToggleButton != null) {
                mainToggleButton.setChecked(false);
            }
            updateIndicator();
            return true;
        }
        return false;
    }

    /**
     * Makes the clicked button the main one, unchecks the other buttons and opens or closes its
     * tab.
     */
    private static class ToggleListener implements CustomToggleButton.ToggleListener {
        private final ExpandTabView view;

        ToggleListener(ExpandTabView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer index stored in setContent.
            view.mainToggleButton = (CustomToggleButton) v;
            view.selectedTab = (Integer) v.getTag();
            for (CustomToggleButton button : view.toggleButtons) {
                // Other buttons are unchecked before toggleTab, so updateIndicator sees only the
                // clicked one as possibly expanded.
                if (button != v) {
                    button.setChecked(false);
                }
            }
            view.toggleTab();
        }
    }

    /**
     * A click on the background around a tab's content closes the popup, as the back key does.
     */
    private static class LayoutClickListener implements View.OnClickListener {
        private final ExpandTabView view;

        LayoutClickListener(ExpandTabView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.handleBackPressed();
        }
    }
    
}
