/*
 * Shows the feedback conversation screen: a pull-to-refresh list of messages, a text field capped
 * at 300 characters and a send button. Network work runs as task objects on the shared
 * CachedThreadPool executor, and each task is paired with dialogs created just before it is
 * submitted. Outcomes reach the screen through onSendSuccess and onSendFailure, which post
 * runnables to the UI thread. onCreate starts a message poller and loads the first page of ten
 * messages. A custom dispatchTouchEvent hides the keyboard when the user taps away from text
 * fields and buttons.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.FeedbackMsgAdapter;
import com.jaltatia.cloudrouter.bean.FeedbackMsgItemBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;

public class FeedbackMsgActivity extends BaseActivity2 {

    PullRefreshView refreshView;
    ClearEditText messageEdit;
    ListView messageList;
    /**
     * Page position handed to loadMessages; reset to 0 in initObjects and used as the first page
     * in onCreate.
     */
    int pageIndex = 0;
    private final int maxLength = 300;
    ProcessDialog loadingDialog;
    MessagePoller messagePoller;
    FeedbackMsgAdapter messageAdapter;
    WarningDialog confirmDialog;
    WarningDialog tipDialog;
    private Button sendButton;
    private TextImageViewItem contactItem;

    @Override
    protected void inflateLayout() {
        setContentLayout(R.layout.activity_feedback);
    }

    @Override
    protected void findViews(View parent) {
        messageEdit = (ClearEditText) findViewById(R.id.edt_feedback_msg);
        sendButton = (Button) findViewById(R.id.feedback_send_msg);
        messageList = (ListView) findViewById(R.id.listvu_feedback_msg);
        contactItem = (TextImageViewItem) findViewById(R.id.tiv_feedback_contact);
        refreshView = (PullRefreshView) findViewById(R.id.prvu_feedback_msg);
    }

    @Override
    protected void initData() {
        getLeftButton().setVisibility(View.VISIBLE);
        setTitleText(CommonUtils.getStringSafe(R.string.app_settings_feedback));
        messageList.setClickable(false);
        messageList.setItemsCanFocus(false);
        // setFilters replaces any filters already on the field, so this LengthFilter is the only
        // one, and typed or pasted text past 300 characters is cut off.
        messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    protected void bindListeners() {
        getLeftButton().setOnClickListener(new FeedbackBackListener(this));
        contactItem.setOnClickListener(new ContactItemClickListener(this));
        refreshView.setRefreshListener(new FeedbackRefreshListener(this));

        sendButton.setOnClickListener(new SendClickListener(this));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Hide the soft keyboard when touching outside input fields and buttons
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches that land on an EditText or a Button keep the keyboard up, so tapping the
            // send button does not dismiss the keyboard first.
            View correctView = ViewUtils.findTouchableView(this, (int) ev.getRawX(),
                    (int) ev.getRawY());
            if (!(correctView instanceof EditText)
                    && !(ViewUtils.findTouchableView(this, (int) ev.getRawX(),
                    (int) ev.getRawY()) instanceof Button)) {
                View v = getCurrentFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the press falls outside the view that currently
                // has focus.
                if (ViewUtils.isTouchOutside(v, ev)) {
                    ViewUtils.hideKeyboard(v.getWindowToken(), im);
                    // Moving focus to the title view takes it away from the edit field. In touch
                    // mode that needs setFocusableInTouchMode and requestFocusFromTouch, otherwise
                    // setFocusable and requestFocus are enough.
                    if (moveFocusOnHideKeyboard) {
                        if (getTitleView().isInTouchMode()) {
                            getTitleView().setFocusableInTouchMode(true);
                            getTitleView().requestFocusFromTouch();
                        } else {
                            getTitleView().setFocusable(true);
                            getTitleView().requestFocus();
                        }
                    }
                }
            }
        }

        // The remaining steps repeat Activity's standard dispatch: report a press to
        // onUserInteraction, let the window's view tree handle the event, and fall back to
        // onTouchEvent only when nothing consumed it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void initObjects() {
        pageIndex = 0;
        messageAdapter = new FeedbackMsgAdapter(this);
        messageList.setAdapter(messageAdapter);
        loadingDialog = ProcessDialog.create(this);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagePoller = new MessagePollTask(this, true);
        // The first request is page 0 with 10 items; afterwards the "newFeedback" indicator is
        // switched off.
        loadMessages(pageIndex, 10);
        MainApplication.updateIndicator(false, "newFeedback");
    }

    private void loadMessages(int index, final int count) {
        // The loading dialog is shown before the task runs. The same task object becomes the
        // two-button dialog's confirm action and is also the job submitted to the pool.
        ProcessDialog loadingD = ViewUtils.showLoadingDialog((Activity) this, null);
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        LoadMessagesTask loadMessagesTask = new LoadMessagesTask(
                this, loadingD, index, count,
                progressDialog);
        progressDialog.setConfirmAction(loadMessagesTask);
        CachedThreadPool.getExecutor().execute(loadMessagesTask);
    }

    final void sendFeedback(String username, String phoneNumber, String email,
                            String description, String uploadFileName) {
        // Built the same way as loadMessages: a loading dialog shown first, and the task used both
        // as the dialog's confirm action and as the pooled job.
        ProcessDialog loadingD = ViewUtils.showLoadingDialog((Activity) this, null);
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(
                this, loadingD, username, phoneNumber, email,
                description, uploadFileName, progressDialog);
        progressDialog.setConfirmAction(sendFeedbackTask);
        CachedThreadPool.getExecutor().execute(sendFeedbackTask);
    }

    /**
     * Unlike loadMessages and sendFeedback, this request shows no loading dialog, only the
     * two-button dialog that holds the task as its confirm action.
     */
    final void loadReplies(int index, final int count) {
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        LoadRepliesTask loadRepliesTask = new LoadRepliesTask(this, index,
                count, progressDialog);
        progressDialog.setConfirmAction(loadRepliesTask);
        CachedThreadPool.getExecutor().execute(loadRepliesTask);
    }

    final void loadContactInfo() {
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        LoadContactInfoTask loadContactInfoTask = new LoadContactInfoTask(
                this, progressDialog);
        progressDialog.setConfirmAction(loadContactInfoTask);
        CachedThreadPool.getExecutor().execute(loadContactInfoTask);
    }

    /**
     * Posting through runOnUiThread lets background tasks call this and onSendFailure directly.
     */
    final void onSendSuccess() {
        runOnUiThread(new SendSuccessRunnable(this));
    }

    final void onSendFailure() {
        runOnUiThread(new SendFailureRunnable(this));
    }

    /**
     * Local welcome entry built from fixed text and the numbers 1 and 0, not loaded from the
     * server.
     */
    final FeedbackMsgItemBean createWelcomeMessage() {
        return new FeedbackMsgItemBean(
                "欢迎您对ExampleCo产品提出宝贵建议。我们会对您的建议尽快作出答复，谢谢。", 1, 0);
    }

    final void disableSendButton() {
        sendButton.setEnabled(false);
    }

    final void enableSendButton() {
        sendButton.setEnabled(true);
    }

}
