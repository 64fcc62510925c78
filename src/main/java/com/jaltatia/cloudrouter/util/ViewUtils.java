/*
 * Static helpers for Android views and dialogs: bulk visibility and listener setters,
 * WarningDialog and SingleInstanceDialog builders, red or blue notice styling for TextViews,
 * soft-keyboard control, hit-testing a screen point against the window's view tree, recursive
 * enabling, key filtering and dp/px conversion. Most methods that change UI from an Activity post
 * their work through activity.runOnUiThread, so they can be called from a worker thread; the
 * loading and SingleInstanceDialog builders return unshown dialogs for the caller to finish and
 * show.
 */
package com.jaltatia.cloudrouter.util;

import android.animation.Animator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;

public class ViewUtils {

    /**
     * Every element must be non-null; unlike setViewsVisibility there is no null check, so a null
     * view throws NullPointerException.
     */
    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Width fills the parent, and the WRAP_CONTENT height is then replaced by the fixed
     * R.dimen.item_height in pixels, with the float from getDimension truncated toward zero.
     */
    public static ViewGroup.LayoutParams createItemLayoutParams(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) context.getResources().getDimension(R.dimen.item_height);
        return layoutParams;
    }

    public static void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null entries are skipped, so callers can pass views that may not have been inflated.
     */
    public static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setClickListeners(View.OnClickListener onClickListener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * The dialog is built and shown on the UI thread, and its single middle button only dismisses
     * it.
     */
    public static void showTipDialog(final Activity activity, final int nId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(activity);
                dialog.setContentText(nId);
                dialog.setButtonMode(1);
                dialog.setContentGravity(1);
                dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Same as showTipDialog, except the middle button is relabeled with buttonStringId.
     */
    public static void showTipDialogWithButton(final Activity activity, final int nId, final int buttonStringId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(activity);
                dialog.setContentText(nId);
                dialog.setButtonMode(1);
                dialog.setContentGravity(1);
                dialog.getMiddleButton().setText(buttonStringId);
                dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds but does not show the dialog, so the caller must call show. An empty or null msg
     * gives the plain dialog; otherwise the text-capable variant is used. An empty but non-null
     * msg still reaches setMessage.
     */
    public static ProcessDialog showLoadingDialog(Activity activity, String msg) {
        ProcessDialog loadingDialog;
        if (TextUtils.isEmpty(msg)) {
            loadingDialog = ProcessDialog.create(activity);
        } else {
            loadingDialog = ProcessDialog.createWithTextOption(activity, true);
        }
        loadingDialog.setCancelable(false);
        if (msg != null) {
            loadingDialog.setMessage(msg);
        }
        return loadingDialog;
    }

    /**
     * Validation is delegated to the router's setCloudStringValue under
     * "uploadFeedback"/"phoneNumber"; any non-zero return counts as invalid, shows
     * phone_input_notice and returns false. The call runs on the caller's thread; only the
     * TextView updates are posted to the UI thread.
     */
    public static boolean checkPhoneNumber(final Activity activity, final TextView textView, EditText editText) {
        boolean result = true;
        if (MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "phoneNumber", editText.getText().toString()) != 0) {
            setNoticeResText(activity, textView, R.string.phone_input_notice);
            result = false;
        } else {
            // INVISIBLE rather than GONE keeps the notice's space in the layout, so the form does
            // not shift when the error clears.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.INVISIBLE);
                }
            });
        }
        return result;
    }

    public static void setNoticeResText(Activity activity, final TextView textView, int id) {
        // Resolves the text through CommonUtils.getStringSafe and always uses the error (red dot)
        // style.
        setNoticeText(activity, textView, CommonUtils.getStringSafe(id), true);
    }

    /**
     * Error notices get a red dot; other notices get a blue dot and LinkMovementMethod, so links
     * inside the text become clickable. Both styles use text colour color_type_7 and 10 px of
     * padding between dot and text.
     */
    public static void setNoticeText(final Activity activity, final TextView textView, final CharSequence text, final boolean isErrorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
                textView.setTextColor(CommonUtils.getColor3(R.color.color_type_7));
                textView.setCompoundDrawablePadding(10);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.point_red);
                if (!isErrorMessage) {
                    drawable = activity.getResources().getDrawable(R.drawable.point_blue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // setCompoundDrawables uses the drawable's own bounds, which are zero until set,
                // so without this line the dot would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        });
    }

    /**
     * set notice text by string
     */
    public static void setNoticeString(Activity activity, TextView textView, String text) {
        // Always styled as an error, just like setNoticeResText.
        setNoticeText(activity, textView, text, true);
    }

    /**
     * Empties and hides the right text but still installs the red-dot drawable; because the
     * TextView is INVISIBLE, the dot only appears once the view is made visible, for example
     * through setRightTextVisibility.
     */
    public static void clearRightText(final Activity activity, final DoubleTextImageViewItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.getRightTextView().setVisibility(View.INVISIBLE);
                item.setRightText("");
                item.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_red_dot), null, null, null);
            }
        });
    }

    /**
     * The change is posted to the UI thread.
     */
    public static void setRightTextVisibility(final Activity activity, final DoubleTextImageViewItem doubleTextImageViewItem, final int visibility) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doubleTextImageViewItem.getRightTextView().setVisibility(visibility);
            }
        });
    }

    /**
     * show red dot in the item
     */
    public static void showRedDot(final Activity activity, final DoubleTextImageViewItem doubleTextImageViewItem) {
        // Same effect as clearRightText but clears the text on the TextView directly; the dot
        // stays hidden until the right TextView is made visible.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doubleTextImageViewItem.getRightTextView().setVisibility(View.INVISIBLE);
                doubleTextImageViewItem.getRightTextView().setText("");
                doubleTextImageViewItem.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_red_dot), null, null, null);
            }
        });
    }

    /**
     * show new icon in the item
     */
    public static void showNewIcon(final Activity activity, final DoubleTextImageViewItem item) {
        // Unlike showRedDot, the existing text is kept and only recoloured white; the "new" icon
        // goes in the left drawable slot and is hidden until the TextView becomes visible.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.getRightTextView().setVisibility(View.INVISIBLE);
                item.setRightTextColor(activity.getResources().getColor(R.color.white));
                item.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.icon_new), null, null, null);
            }
        });
    }

    /**
     * show tip dialog
     */
    public static void showNotSupportDialog(final Activity activity) {
        // Two-button dialog: the dialog is dismissed first on any click. The right button then
        // opens AboutActivity, and the left button calls AppUtil.restartInitAppType10 unless the
        // caller is already a LocalDeviceActivity. A click whose view id matches neither button
        // only dismisses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(activity);
                dialog.setContentText(R.string.app_not_support_dialog_content);
                dialog.setContentGravity(1);
                dialog.setButtonMode(2);
                dialog.getLeftButton().setText(R.string.app_not_support_dialog_left_button);
                dialog.getRightButton().setText(R.string.app_not_support_dialog_right_button);
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (view.getId() == dialog.getRightButton().getId()) {
                            AppUtil.startActivity(activity,AboutActivity.class);
                        }else if (view.getId() == dialog.getLeftButton().getId()){
                            if(!(activity instanceof LocalDeviceActivity)){
                                AppUtil.restartInitAppType10(activity);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden; a null InputMethodManager
     * is ignored.
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Unlike showSoftInput there is no null check on the InputMethodManager, and the token comes
     * from the view's window.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A null token returns without doing anything; HIDE_NOT_ALWAYS hides only a keyboard that was
     * not forced open by the user.
     */
    public static void hideKeyboard(IBinder appToken, InputMethodManager inputMethodManager) {
        if (appToken != null) {
            inputMethodManager.hideSoftInputFromWindow(appToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * radius is in pixels, as GradientDrawable.setCornerRadius expects, so callers working in dp
     * should convert with dpToPx first.
     */
    public static GradientDrawable createCornerDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 查找Activity中指定坐标点下触摸到的view
     *
     * @param x        触摸点x横坐标
     * @param y        触摸点y纵坐标
     */
    public static View findTouchableView(Activity activity, int x, int y) {
        // x and y are screen coordinates, because isViewAt compares them with getLocationOnScreen;
        // returns null when no clickable view covers the point.
        return findTouchableChild(activity.getWindow().getDecorView(), x, y);
    }

    /**
     * Depth-first search in child index order, where the first non-null match stops the loop. Only
     * non-ViewGroup leaves are hit-tested, so a clickable ViewGroup itself is never returned, and
     * among overlapping leaves the lowest-indexed one wins regardless of drawing order.
     */
    private static View findTouchableChild(View parent, int x, int y) {
        View targetView = null;
        if (parent instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent;
            for (int i = 0; i < container.getChildCount(); i++) {
                targetView = findTouchableChild(container.getChildAt(i), x, y);
                if (targetView != null) {
                    break;
                }
            }
        } else {
            targetView = findClickableView(parent, x, y);
        }
        return targetView;
    }

    /**
     * For a leaf view, getTouchables returns at most the view itself when it is touchable; the
     * first entry containing the point is returned.
     */
    private static View findClickableView(View rootView, int x, int y) {
        ArrayList<View> views = rootView.getTouchables();
        for (View view : views) {
            if (isViewAt(view, x, y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Bounds are inclusive and use measured size: a clickable view at screen x 100 with width 50
     * matches x from 100 to 150 inclusive. The view must also be clickable.
     */
    private static boolean isViewAt(View view, int x, int y) {
        int[] viewLoc = new int[]{0, 0};
        view.getLocationOnScreen(viewLoc);//获取在当前屏幕内的绝对坐标
        int tmpx = viewLoc[0];
        int tmpy = viewLoc[1];
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return view.isClickable() && y >= tmpy && y <= tmpy + height
                && x >= tmpx && x <= tmpx + width;
    }

    /**
     * Children are updated depth-first before the view itself, so the whole subtree ends up in the
     * same state.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                setEnabledRecursive(childView, enabled);
            }
        }
        view.setEnabled(enabled);

    }

    /**
     * Only characters in chars can be typed; for example "0123456789." allows digits and a dot.
     * inputType is what the listener reports to the IME to choose a keyboard. chars must be
     * non-null, because toCharArray is called on it whenever accepted characters are requested.
     */
    public static void setNumberKeyListener(EditText view, String chars,
                                            int inputType) {
        final String numberChars = chars;
        final int finalInputType = inputType;
        view.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                return numberChars.toCharArray();
            }

            @Override
            public int getInputType() {
                return finalInputType;
            }
        });
    }

    /**
     * Shows unit, such as a time unit, in the right compound-drawable slot and keeps the other
     * three drawables.
     */
    public static void attachUnit(EditText editText, Drawable unit) {
        // getCompoundDrawables orders slots left, top, right, bottom, so index 2 is replaced; all
        // four are reapplied with their intrinsic bounds.
        Drawable[] drawables = editText.getCompoundDrawables();
        editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], unit, drawables[3]);
    }

    /**
     * Only the layout and its direct children change; nested descendants keep their state, unlike
     * setEnabledRecursive.
     */
    public static void setLayoutEnabled(LinearLayout layout, boolean enable) {
        layout.setEnabled(enable);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(enable);
        }
    }

    /**
     * 取消所有正在运行的动画
     */
    public static void cancelAnimators(Animator... animators) {
        // Null entries and animators that are not running are skipped, so callers can pass fields
        // that may never have been started.
        for (Animator animator : animators) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    /**
     * 创建RadioButton，保持控件样式相同
     */
    public static RadioButton createRadioButton(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root layout params from the XML, so the caller
        // must supply params when adding the button to a group.
        RadioButton cloudDeviceRadioButton = (RadioButton) layoutInflater.inflate(R.layout.radiobutton_list_item, null);
        return cloudDeviceRadioButton;
    }

    /**
     * Not cancelable, so only the buttons close it. The left button dismisses; the right button is
     * only relabeled, so the caller must attach its listener and call show.
     */
    public static SingleInstanceDialog createTwoButtonDialog(Activity activity) {
        final SingleInstanceDialog dialog = new SingleInstanceDialog(activity);
        dialog.setCancelable(false);
        dialog.setContentText(R.string.dialog_activity_title);
        dialog.setContentGravity(1);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        return dialog;
    }

    /**
     * Like createTwoButtonDialog, but Cancel also dismisses the hosting DialogFragment. The
     * fragment must be attached when this is called, since its Activity becomes the dialog's
     * context.
     */
    public static SingleInstanceDialog createFragmentDialog(final DialogFragment dialogFragment) {
        final SingleInstanceDialog dialog = new SingleInstanceDialog(dialogFragment.getActivity());
        dialog.setCancelable(false);
        dialog.setContentText(R.string.dialog_activity_title);
        dialog.setContentGravity(1);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogFragment.dismiss();
            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        return dialog;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for non-negative values: density
     * 2.75 and 10 dp give 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The reverse of dpToPx, rounded to the nearest dp.
     */
    public static int pxToDip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: density 2.75 and 28 px give 10.18 + 0.5, which truncates to 10 dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Returns true only when sender is a non-null EditText and the touch falls outside its bounds;
     * any other sender, including null, gives false.
     */
    public static boolean isTouchOutside(View sender,MotionEvent touchEvent) {
        if (sender != null) {
            if (sender instanceof EditText){
                int[] location = {0, 0};
                sender.getLocationInWindow(location);

                // Setup some initial values to make the math below easier.
                float viewX = location[0];
                float viewY = location[1];
                float rawX = touchEvent.getRawX();
                float rawY = touchEvent.getRawY();

                // Statements in this if block use the raw X/Y values
                // to determine where we are in global space.
                if (rawX > viewX && rawX < viewX + sender.getWidth()
                        && rawY > viewY && rawY < viewY + sender.getHeight()) {

                } else {
                    return true;
                }

                return false;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }
}
