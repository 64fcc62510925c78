/*
 * Shows the feedback conversation: a message list with pull-to-refresh, a contact row, a text
 * input capped by maxMessageLength, and a send button. onCreate requests the first page of
 * messages and clears the "newFeedback" indicator. The wrapper methods call CloudAccountApi for
 * fetching, loading more, sending and reading the contact, each with its own callback object that
 * gets this activity. The adapter is attached to messageList in onSetupData, which needs the views
 * that onContentViewReady binds.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.adapter.FeedbackAdapter;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;

public class FeedbackActivity extends BaseActivity2
{
	ListView messageList;
	PullRefreshView refreshView;
	private TextImageViewItem contactItem;
	ClearEditText messageInput;
	private Button sendButton;
	FeedbackAdapter adapter;
	/**
	 * Page counter for message requests, set to 0 in onSetupData.
	 */
	int pageIndex;
	ProcessDialog loadingDialog;
	/**
	 * Created in onCreate with this activity and true.
	 */
	FeedbackLoader feedbackLoader;

	private final String logTag = "FeedbackActivity";
	/**
	 * The filter set in onSetupViews cuts input at this many characters.
	 */
	private final int maxMessageLength = 300;

	/**
	 * Builds a fixed greeting entity with the arguments 1 and 0.
	 */
	final FeedbackMsgEntity createWelcomeMessage()
	{
		return new FeedbackMsgEntity("欢迎您对ACME产品提出宝贵建议。"
				+ "我们会对您的建议尽快作出答复，谢谢。", 1, 0);
	}
	
	private void fetchMessages(int index, int msgs)
    {
		// Differs from loadMoreMessages only in passing true as the second argument and in its
		// callback.
		CloudAccountApi.getFeedbackMessages(this, true, null, index, msgs, true, new FetchMessagesCallback(this));
    }
	
	final void sendFeedback(String msg, String contact)
	{
		CloudAccountApi.sendFeedback(this, true, null,
				msg, contact, true, new SendFeedbackCallback(this));
	}
	
	final void loadMoreMessages(int index, int msgs)
	{
		CloudAccountApi.getFeedbackMessages(this, false, null, index, msgs, true, new LoadMoreCallback(this));
	}
	
	final void disableSendButton()
	{
		sendButton.setEnabled(false);
	}
	
	final void enableSendButton()
	{
		sendButton.setEnabled(true);
	}
	
	final void fetchContact()
	{
		CloudAccountApi.getFeedbackContact(this, false, null, true, new FetchContactCallback(this));
	}
	
	@Override
	protected void onSetupContent()
	{
		inflateContent(R.layout.activity_feedback_flat);
	}

	@Override
	protected void onContentViewReady(View view)
	{
		messageInput = (ClearEditText) findViewById(R.id.edt_feedback_msg);
		sendButton = (Button) findViewById(R.id.feedback_send_msg);
		messageList = (ListView) findViewById(R.id.listvu_feedback_msg);
		contactItem = (TextImageViewItem) findViewById(R.id.tiv_feedback_contact);
		refreshView = (PullRefreshView) findViewById(R.id.prvu_feedback_msg);
	}

	@Override
	protected void onSetupViews()
	{
		getBackButton().setVisibility(View.VISIBLE);
		
		setTitleText(CommonUtils.getStringSafe(R.string.app_settings_feedback));

		messageList.setClickable(false);
		messageList.setItemsCanFocus(false);
		messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxMessageLength)});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		feedbackLoader = new FeedbackLoaderImpl(this, true);
		// Asks for 10 messages starting at pageIndex.
		fetchMessages(pageIndex, 10);
		MainApplication.updateIndicator(false, "newFeedback");
	}

	@Override
	protected void onSetupData()
	{
		pageIndex = 0;
		adapter = new FeedbackAdapter(this);
		// Needs messageList, which onContentViewReady binds.
		messageList.setAdapter(adapter);
		
		loadingDialog = ProcessDialog.create(this);
		// A non-cancelable dialog cannot be dismissed by the user while it is shown.
		loadingDialog.setCancelable(false);
	}

	@Override
	protected void onSetupEvents()
	{
		getBackButton().setOnClickListener(new FeedbackBackClickListener(this));
		contactItem.setOnClickListener(new ContactClickListener(this));
		refreshView.setRefreshListener(new FeedbackRefreshListener(this));
		sendButton.setOnClickListener(new SendClickListener(this));
	}
}
