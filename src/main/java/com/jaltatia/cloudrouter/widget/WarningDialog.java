/*
 * Non-cancelable dialog with an optional title, content text, secondary text and icon, plus either
 * one middle button or a left and right pair. The constructor inflates the layout, then initViews
 * looks up the views and initListeners routes every button to onClick, which forwards to the
 * registered WarningDialogClickListener. The title and content become visible only through their
 * setters, and setButtonMode picks which button row is shown. Subclasses reach the views through
 * the protected fields.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class WarningDialog extends Dialog implements View.OnClickListener {

    protected TextView contentView;
    protected TextView titleView;
    protected Button rightButton;
    protected Button middleButton;
    protected ImageView iconView;
    protected Button leftButton;
    protected TextView secondaryContentView;
    private WarningDialogClickListener listener;

    /**
     * initViews and initListeners can be overridden and run here, so a subclass override runs
     * before that subclass's field initialisers and constructor body.
     */
    public WarningDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_warning);
        initViews();
        initListeners();
        setCancelable(false);
    }

    public static WarningDialog create(Context context) {
        WarningDialog dialog = new WarningDialog(context);
        // Builds the common single-OK form: centred content and only the middle button, labelled
        // with the OK string.
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.common_ok);
        return dialog;
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_warning_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_warning_content);
        secondaryContentView = (TextView) findViewById(R.id.tv_dialog_warning_content_secondlayer);
        leftButton = (Button) findViewById(R.id.btn_dialog_warning_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_warning_right);
        middleButton = (Button) findViewById(R.id.btn_dialog_warning_middle);
        iconView = (ImageView) findViewById(R.id.iv_warning_dialog_img);
    }

    /**
     * The int is a string resource id; each content setter also makes the content view visible.
     */
    public void setContentText(int text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setContentText(Spanned text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setButtonClickListener(WarningDialogClickListener listener) {
        this.listener = listener;
    }

    public void setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Changes only alignment, not visibility, so the content still needs one of the setters to
     * appear.
     */
    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setTitleText(String text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * 0 hides both button rows, 1 shows the single middle-button row, and any other value,
     * negatives included, shows the left and right pair.
     */
    public void setButtonMode(int buttonNumber) {
        if (buttonNumber == 0) {
            findViewById(R.id.layout_dialog_one_button).setVisibility(View.GONE);
            findViewById(R.id.layout_dialog_two_button).setVisibility(View.GONE);
        } else if (buttonNumber == 1) {
            findViewById(R.id.layout_dialog_one_button).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_dialog_two_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_dialog_one_button).setVisibility(View.GONE);
            findViewById(R.id.layout_dialog_two_button).setVisibility(View.VISIBLE);
        }
    }

    public TextView getSecondaryContentView() {
        return secondaryContentView;
    }

    /**
     * Like the content setters, this also makes the secondary content view visible.
     */
    public void setSecondaryContentText(int text) {
        secondaryContentView.setText(text);
        secondaryContentView.setVisibility(View.VISIBLE);
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    /**
     * 0 hides the icon. Any other type shows it, with whatever image getIconView was given.
     */
    public void setIconType(int type) {
        iconView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes a string resource id, as ErrorDialog passes it.
     */
    public void setTitleText(int text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getMiddleButton() {
        return middleButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    protected void initListeners() {
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Receives clicks from all three buttons; with no listener set, nothing happens, and the
     * dialog stays open because nothing here calls dismiss.
     */
    @Override
    public void onClick(View v) {
        if (null != listener) {
            listener.onClick(v);
        }
    }

    public interface WarningDialogClickListener {
        void onClick(View v);
    }

}
