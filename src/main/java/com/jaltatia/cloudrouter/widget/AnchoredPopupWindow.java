package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.jaltatia.cloudrouter.R;

/**
 * All margins and spaces below are raw pixels, except heightThresholdDp, which is converted from
 * dp.
 */
public class AnchoredPopupWindow extends PopupWindow {

    private View contentView;

    // 弹出窗口与按钮x周距离
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 60;
    private int marginBottom = 60;
    //这个值是作为离屏幕最右边的最小间隙，作为弹出窗口作为判断按左添加还是按右添加的一个标杆
    private int minRightSpace = 100;

    private int minTop = 0;
    private int bottomSpace = 160;//底部留出的空间
    private int heightThresholdDp = 80;

    /**
     * Shows the given content as a popup next to the point (x, y), placed to the right or left
     * and below or above that point depending on the space left in the visible window.
     *
     * @param activity the activity whose window bounds are used for positioning
     * @param viewID   the content view of the popup window
     * @param anchor   the view passed to showAtLocation
     * @param x        the x coordinate the popup is placed next to
     * @param y        the y coordinate the popup is placed next to
     */
    public AnchoredPopupWindow(Activity activity, View viewID, View anchor, int x, int y) {
        // Passing focusable true together with outside touch means a touch outside the popup
        // closes it.
        super(viewID, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Closes the popup window when touch outside of it - when looses focus
        setOutsideTouchable(true);

        setFocusable(true);
        // measure the content up front to know its size before positioning
        contentView = getContentView();
        // The layout params are forced to WRAP_CONTENT, so computeMeasureSpecs always measures
        // both sides AT_MOST the decor view size.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popupwindow_shadow_bg));

        int[] specs = computeMeasureSpecs(activity, contentView);

        contentView.measure(specs[0], specs[1]);

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        int posX = x + marginRight;
        int posY = y + marginBottom;
        Rect outRect = new Rect();
        Window window = activity.getWindow();
        // The visible display frame excludes the system bars. Its width and height bound the
        // placement checks.
        window.getDecorView().getWindowVisibleDisplayFrame(outRect);

        //提示的控件高度不超过阈值时要上提
        if (contentHeight <= dpToPx(heightThresholdDp, activity)) {
            posY = y - marginTop - contentHeight;

        }
        //弹出窗口的top位置小于屏幕外围边框的位置时
        if (posY < minTop) {
            posY = y + marginBottom;
        }

        // Example: with a window 1080 wide, x 900 and content 200, 900+200+100 > 1080. The popup
        // moves left to 700.
        if (posX + contentWidth + minRightSpace > outRect.width()) {
            posX = x - marginLeft - contentWidth;

        }

        // This check runs last, so a lack of bottom space puts the popup above the point. That
        // holds even if the top check just moved it below.
        if ((posY + contentHeight + bottomSpace) > outRect.height()) {
            posY = y - marginTop - contentHeight;

        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);

    }

    /**
     * An explicit size is measured EXACTLY. WRAP_CONTENT and MATCH_PARENT are both capped AT_MOST
     * the decor view's current width or height.
     */
    private int[] computeMeasureSpecs(Activity activity, View contentView) {
        int look[] = new int[2];
        int mode[] = new int[2];
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        int[] expect = null;
        if (params == null) {
            expect = new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
        } else {
            expect = new int[]{params.width, params.height};
        }

        int[] diff = new int[]{activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight()};
        int i = 0;
        for (int size : expect) {
            switch (size) {
                default:
                    look[i] = expect[i];
                    mode[i] = View.MeasureSpec.EXACTLY;
                    break;
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    look[i] = diff[i];
                    mode[i] = View.MeasureSpec.AT_MOST;
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    look[i] = diff[i];
                    mode[i] = View.MeasureSpec.AT_MOST;
            }
            i++;
        }

        return new int[]{View.MeasureSpec.makeMeasureSpec(look[0], mode[0]), View.MeasureSpec.makeMeasureSpec(look[1], mode[1])};
    }

    public int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());


    }

}
