/*
 * Shows a non-cancelable dialog with a title, an optional message line, one input field, an error
 * line, and ok and cancel buttons, all found in a fixed layout in the constructor. Both buttons go
 * to the same onClick, which passes the clicked view and the current input text to one
 * InputConfirmListener. The caller tells the buttons apart by the view and decides whether to
 * dismiss. showError and resetInput switch the error line and the input field's state together.
 * show asks the input for focus and the keyboard once the dialog is on screen.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class InputDialog extends Dialog implements View.OnClickListener{

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private TPCommonEditTextCombine inputView;
    private TextView errorView;
    private TextView messageView;
    private InputConfirmListener listener;


    public InputDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_input);
        // The back key does not close the dialog; it closes only when code calls dismiss.
        setCancelable(false);

        // initViews must run first, because bindListeners uses the buttons it finds.
        initViews();
        bindListeners();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_dialog_input_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_input_sub_title);
        okButton = (Button) findViewById(R.id.btn_dialog_input_ok);
        cancelButton = (Button) findViewById(R.id.btn_dialog_input_cancel);
        inputView = (TPCommonEditTextCombine) findViewById(R.id.dialog_input);
        errorView = (TextView) findViewById(R.id.tv_dialog_input_error);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_error_view);

        inputView.setBlueState();

    }

    private void bindListeners(){
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    public void resetInput(){
        errorView.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the space of the error line, so the dialog does not
        // change height when errors come and go.
        inputView.notifyState(1, null);
    }

    public void setTextChangeListener(TPCommonEditText.TextChangeListener textChangeListener){
        inputView.setTextChanger(textChangeListener);
    }

    public void setCancelText(String cancelText){
        cancelButton.setText(cancelText);
    }

    public void setInputHint(String hint, int inputType){
        inputView.setTextAndHint(hint, inputType);
    }

    public String getInputText(){
        return inputView.getText();
    }

    public void showError(String errorText){
        // Shows the error text and puts the input field into its error state; resetInput undoes
        // both.
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorText);
        inputView.setErrorState();
    }

    public Button getCancelButton(){
        return cancelButton;
    }

    public void setOkText(String okText){
        okButton.setText(okText);
    }

    public int getInputLength(){
        return inputView.getText().length();
    }

    public void setTitleText(String text) { titleView.setText(text); }

    public Button getOkButton(){
        return okButton;
    }

    public TPCommonEditText getEditText(){
        return inputView.getClearEditText();
    }

    public TextView getErrorView(){
        return errorView;
    }

    /**
     * Replaces every input filter with a length limit of maxLength characters.
     */
    public void setMaxLength(int maxLength){
        inputView.getClearEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int type){
        inputView.setInputType(type);
    }

    public void enableInput(){
        inputView.setVisibility(View.VISIBLE);
        inputView.getClearEditText().setEnabled(true);
    }

    /**
     * The message is the line under the title. Setting it also makes it visible.
     */
    public void setMessage(String message){
        messageView.setText(message);
        showMessage();
    }

    public void showMessage(){
        messageView.setVisibility(View.VISIBLE);
    }

    public void setOnConfirmListener(InputConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Called for both buttons. The listener is used without a null check, so it has to be set
        // before either button is tapped.
        listener.onConfirm(v, inputView.getText().toString());
    }

    @Override
    public void setTitle(int id){
        // Writes the string resource into the layout's title view rather than the window title.
        titleView.setText(id);
    }

    @Override
    public void show() {
        super.show();
        // Posting defers the focus and keyboard request until the input view has been laid out
        // after show.
        inputView.post(new Runnable() {
            @Override
            public void run() {
                inputView.getFocusAndPopupKeyboard();
            }
        });
    }

    /**
     * v is the clicked button; compare it with getOkButton or getCancelButton to tell which one it
     * is.
     */
    public interface InputConfirmListener {
        void onConfirm(View v, String text);
    }
}
