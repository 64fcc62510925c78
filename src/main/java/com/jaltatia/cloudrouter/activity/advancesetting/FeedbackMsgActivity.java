/*
 * Shows the user's feedback conversation with the cloud service in a pull-to-refresh list and lets
 * them send new messages. Most behavior goes through a mode object held in state. InputState
 * allows sending and shows fetched messages. RefreshState disables sending while an unread check
 * and a page fetch run. Network calls run on SingleThreadPool and post their results back to the
 * UI thread, where replies are read from the router communication store into FeedbackFetchBean
 * objects and handed to the current mode. messageCount tracks how many server messages are listed
 * and is the offset for loading further ones.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.bean.FeedbackFetchBean;
import com.jaltatia.cloudrouter.entity.FeedbackFetchResultEntity;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.adapter.FeedbackAdapter;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;

public class FeedbackMsgActivity extends TitleBarActivity {

	private ListView listView;
	private PullRefreshView refreshView;
	private DoubleTextImageViewItem contactItem;
	private Button sendButton;
	private ClearEditText msgEdit;
	private FeedbackAdapter adapter;
	private WarningDialog failDialog, successDialog;
	/**
	 * Number of server messages currently in the adapter. The local welcome entry is never
	 * counted. It is the offset when a refresh loads more messages.
	 */
	private int messageCount = 0;
	private ProcessDialog loadingDialog;
	/**
	 * Current mode. Button handlers and request callbacks forward to it, and each transition
	 * replaces it with a new instance, so it must be set before any request can complete.
	 */
	private FeedbackState state;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a press that lands on neither an EditText nor a Button, the keyboard is hidden if the
		// touch is outside the focused view. Tapping another input or the send button therefore
		// keeps the keyboard open.
		if(event.getAction() == MotionEvent.ACTION_DOWN &&
				!(ViewUtils.findTouchableView(this,(int)event.getRawX(), (int)event.getRawY()) instanceof EditText)
				&& !(ViewUtils.findTouchableView(this,(int)event.getRawX(), (int)event.getRawY()) instanceof Button)){
			View v = getCurrentFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(ViewUtils.isTouchOutside(v, event)){
				ViewUtils.hideKeyboard(v.getWindowToken(), mgr);
				// Focus moves to the title view so it leaves the message field. Touch mode needs
				// focusableInTouchMode and requestFocusFromTouch; otherwise plain focus is enough.
				if(focusOnTouch){
					if(getTitleView().isInTouchMode()){
						getTitleView().setFocusableInTouchMode(true);
						getTitleView().requestFocusFromTouch();
					}else{
						getTitleView().setFocusable(true);
						getTitleView().requestFocus();
					}
				}
			}
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			onUserInteraction();
		}
		// Same order as Activity.dispatchTouchEvent: the window gets the event first, and
		// onTouchEvent only sees it when nothing in the window consumed it.
		if(getWindow().superDispatchTouchEvent(event)){
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	protected void onContentViewReady(View content) {
		msgEdit = (ClearEditText)findViewById(R.id.edt_feedback_msg);
		sendButton = (Button)findViewById(R.id.feedback_send_msg);
		listView = (ListView)findViewById(R.id.listvu_feedback_msg);
		contactItem = (DoubleTextImageViewItem)findViewById(R.id.tiv_feedback_contact);
		refreshView = (PullRefreshView)findViewById(R.id.prvu_feedback_msg);
	}

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_feedback);
	}

	@Override
	protected void onSetupData() {
		// Reset together with the new empty adapter so the offset matches what the list holds.
		messageCount = 0;
		adapter = new FeedbackAdapter(this);
		listView.setAdapter(adapter);
		loadingDialog = ProcessDialog.create(this);
		// Dismissed by InputState when a fetch returns and after a failed send.
		loadingDialog.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode must exist before the first fetch because its result is delivered through
		// state. Passing true makes InputState insert the welcome entry if the first page is empty
		// or comes back with a nonzero error code.
		state = new InputState(true);
		// First page: 10 messages from offset 0.
		fetchFeedbackPageWithDialog(messageCount,10);
		MainApplication.updateIndicator(false, "newFeedback");
	}

	@Override
	protected void onSetupEvents() {
		getBackButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FeedbackMsgActivity.this.onBackPressed();
			}
		});
		contactItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AppUtil.startActivity(FeedbackMsgActivity.this, FeedbackContactActivity.class);
			}
		});
		// Pull-to-refresh and send both go through the mode, so a send during a refresh reaches
		// RefreshState and is ignored.
		refreshView.setRefreshListener(new PullRefreshView.OnRefreshListener(){
			@Override
			public void onRefresh(PullRefreshView view) {
				state.refresh();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				state.send();
			}
		});
	}

	@Override
	protected void onSetupViews() {
		getBackButton().setVisibility(View.VISIBLE);
		setTitleText(CommonUtils.getStringSafe(R.string.app_settings_feedback));
		listView.setClickable(false);
		listView.setItemsCanFocus(false);
		// Messages are limited to 300 characters as they are typed.
		msgEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
	}

	/**
	 * Runs on every resume, so the contact label updates after returning from
	 * FeedbackContactActivity, which the contact item opens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//设置联系方式
		contactItem.setRightText(TextUtils.isEmpty(PreferenceHelper.getPhone())?
				R.string.feedback_not_fill_contact: R.string.feedback_fill_contact);
	}

	/**
	 * Asks the server for unread replies on the worker thread, then on the UI thread either offers
	 * a retry or builds a FeedbackFetchBean for onUnreadChecked. It is called from
	 * RefreshState.refresh.
	 */
	private void initLayout() {
		final SingleInstanceDialog fetchFailedDialog = ViewUtils.createTwoButtonDialog(this);
		Runnable fetchUnreadFeedback = new Runnable(){
			@Override
			public void run() {
				// -1 means no response and offers a retry. Any other code is shown by
				// showCustomDialog, then passed to the state with whether the
				// response store counts unread replies.
				final int messageStatus = CloudApi.getUnreadFeedbackCount("WirelessRouter_AndroidPhone");
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(messageStatus == -1){
							fetchFailedDialog.show();
							refreshView.stopRefresh();
							// A failure ends the refresh, and the new InputState re-enables
							// sending. Confirming the retry dialog reruns this same runnable.
							state = new InputState();
						}else{
							MainApplication.showCustomDialog(FeedbackMsgActivity.this, messageStatus);
							FeedbackFetchBean fb = new FeedbackFetchBean();
							fb.error_code = messageStatus;
							fb.result = new FeedbackFetchResultEntity();
							// The unread count is read from the response store, and any count
							// above zero becomes true: 3 gives true, 0 gives false.
							int unRead = MainApplication.getRouterComm().getCloudIntValue("checkUnreadFeedback", "unread").getIntValue();
							fb.result.unread = unRead > 0;
							// After a failed attempt, state is an InputState. A retry from the
							// dialog therefore switches back to RefreshState, which disables
							// sending, before the result is delivered.
							if(!(state instanceof RefreshState)){
								state = new RefreshState();
							}
							state.onUnreadChecked(fb);
						}
					}
				});
			}
		};
		fetchFailedDialog.setConfirmAction(fetchUnreadFeedback);
		SingleThreadPool.getExecutor().execute(fetchUnreadFeedback);
	}

	/**
	 * Builds the local welcome entry with from value 1 and time 0. It goes only into the adapter
	 * and never into messageCount.
	 */
	private FeedbackMsgEntity bindViews(){
		String data = "欢迎您对Exemplar产品提出宝贵建议。我们会对您的建议尽快作出答复，谢谢。";
		return new FeedbackMsgEntity(data,1,0);
	}
	private void disableSendButton(){
		sendButton.setEnabled(false);
	}
	private void enableSendButton(){
		sendButton.setEnabled(true);
	}
	/**
	 * Creates the failure dialog on first use and reuses it afterwards, and a dialog already on
	 * screen is not shown again. The work is posted to the UI thread, so this can be called from
	 * any thread.
	 */
	private void showFailDialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(failDialog!= null){
					if(!failDialog.isShowing()){
						failDialog.show();
					}
				}else{
					failDialog = new WarningDialog(FeedbackMsgActivity.this);
					failDialog.setContentText(R.string.feedback_fail);
					failDialog.setButtonMode(1);
					failDialog.setIconType(1);
					failDialog.getMiddleButton().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							failDialog.dismiss();
						}
					});
					failDialog.show();
				}
			}
		});
	}
	/**
	 * Same lazy single-instance pattern as showFailDialog. The success text is HTML with a link,
	 * and LinkMovementMethod makes that link clickable in the content view.
	 */
	private void showSuccessDialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(successDialog != null){
					if(!successDialog.isShowing()){
						successDialog.show();
					}
				}else{
					successDialog = new WarningDialog(FeedbackMsgActivity.this);
					String text = getResources().getString(R.string.feedback_succeed)+"<a href='http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&jid=YOUR_JID'>"+"在线客服"+"</a>。";
					successDialog.setContentText(Html.fromHtml(text));
					successDialog.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
					successDialog.setButtonMode(1);
					successDialog.setIconType(1);
					successDialog.getIconView().setImageDrawable(getResources().getDrawable(R.drawable.icon_right));
					successDialog.getMiddleButton().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							successDialog.dismiss();
						}
					});
					successDialog.show();
				}
			}
		});
	}
	/**
	 * Fetches length messages starting at offset, without a loading dialog; it is used by refresh
	 * and after a send. The reply becomes a FeedbackFetchBean for state.onFetched. A -1 code shows
	 * a retry dialog and stops the pull indicator without calling the mode, so the current mode
	 * stays in place.
	 */
	private void fetchFeedbackPage(final int offset,final int length){
		final SingleInstanceDialog fetchFailedDialog = ViewUtils.createTwoButtonDialog(this);
		Runnable fetchFeedback = new Runnable(){
			@Override
			public void run() {
				final int errorCode = CloudApi.fetchFeedback("WirelessRouter_AndroidPhone",offset, length,1);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						FeedbackFetchBean fb = null;
						if(errorCode == -1){
							fetchFailedDialog.show();
							refreshView.stopRefresh();
						}else{
							fb = new FeedbackFetchBean();
							fb.error_code = errorCode;
							fb.result = new FeedbackFetchResultEntity();
							fb.result.fbMsgs = new ArrayList<FeedbackMsgEntity>();
							// Only code 0 carries messages. Each index i reads msg, from and time
							// at i. A null msg is stored as an empty string, and time arrives as a
							// string that must parse as an int. Any other code is shown by
							// showCustomDialog and delivered with an empty list.
							if(errorCode == 0){
								int count = MainApplication.getRouterComm().getCloudNumInstanceForProperty("fetchFeedback","msg");
								for(int i=0;i<count;i++){
									String msg = MainApplication.getRouterComm().getCloudStringValueAt("fetchFeedback","msg",i).getStringValue();
									if(msg == null){
										msg = "";
									}
									int flag = MainApplication.getRouterComm().getCloudIntValueAt("fetchFeedback","from",i).getIntValue();
									int time = Integer.parseInt(MainApplication.getRouterComm().getCloudStringValueAt("fetchFeedback","time",i).getStringValue());
									FeedbackMsgEntity feedbackMsgItemBean = new FeedbackMsgEntity(msg,flag,time);
									fb.result.fbMsgs.add(feedbackMsgItemBean);
								}
							}else{
								MainApplication.showCustomDialog(FeedbackMsgActivity.this, errorCode);
							}
							state.onFetched(fb);
						}
					}
				});
			}
		};
		// Confirming the retry dialog repeats the request with the same offset and length.
		fetchFailedDialog.setConfirmAction(fetchFeedback);
		SingleThreadPool.getExecutor().execute(fetchFeedback);
	}

	/**
	 * Same request and parsing as fetchFeedbackPage, wrapped in a loading dialog. The dialog is
	 * shown through the UI thread before the call and dismissed before any result is handled. Used
	 * for the first page.
	 */
	private void fetchFeedbackPageWithDialog(final int offset,final int length){
		final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, null);
		final SingleInstanceDialog fetchFailedDialog = ViewUtils.createTwoButtonDialog(this);
		Runnable fetchFeedback = new Runnable(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
					}
				});
				final int errorCode = CloudApi.fetchFeedback("WirelessRouter_AndroidPhone",offset, length,1);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dialog.dismiss();
						FeedbackFetchBean fb = null;
						if(errorCode == -1){
							fetchFailedDialog.show();
							refreshView.stopRefresh();
						}else{
							fb = new FeedbackFetchBean();
							fb.error_code = errorCode;
							fb.result = new FeedbackFetchResultEntity();
							fb.result.fbMsgs = new ArrayList<FeedbackMsgEntity>();
							if(errorCode == 0){
								int count = MainApplication.getRouterComm().getCloudNumInstanceForProperty("fetchFeedback","msg");
								for(int i=0;i<count;i++){
									String msg = MainApplication.getRouterComm().getCloudStringValueAt("fetchFeedback","msg",i).getStringValue();
									if(msg == null){
										msg = "";
									}
									int flag = MainApplication.getRouterComm().getCloudIntValueAt("fetchFeedback","from",i).getIntValue();
									int time = Integer.parseInt(MainApplication.getRouterComm().getCloudStringValueAt("fetchFeedback","time",i).getStringValue());
									FeedbackMsgEntity feedbackMsgItemBean = new FeedbackMsgEntity(msg,flag,time);
									fb.result.fbMsgs.add(feedbackMsgItemBean);
								}
							}else{
								MainApplication.showCustomDialog(FeedbackMsgActivity.this, errorCode);
							}
							state.onFetched(fb);
						}
					}
				});
			}
		};
		fetchFailedDialog.setConfirmAction(fetchFeedback);
		SingleThreadPool.getExecutor().execute(fetchFeedback);
	}

	/**
	 * Uploads the message with device model, hardware and firmware versions from
	 * MainApplication.cloudDeviceInfo plus the given client details. A -1 code opens a retry
	 * dialog that reruns the upload. Any other code is shown by showCustomDialog and passed to
	 * state.onSendResult.
	 */
	private void submitFeedback(final String msg,final String contact,
			final String platform,final String os_version,final String sysinfo){
		final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(this, null);
		progressDialog.show();
		final SingleInstanceDialog networkErrorDialog = ViewUtils.createTwoButtonDialog(this);
		Runnable sendTask = new Runnable() {
			@Override
			public void run() {
				CloudDeviceInfoBean cd = MainApplication.cloudDeviceInfo;
				final int errorCode = CloudApi.uploadFeedback("WirelessRouter_AndroidPhone", msg, cd.deviceModel, cd.deviceHwVer, cd.fwVer,contact, platform, os_version, sysinfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if(errorCode == -1){
							networkErrorDialog.show();
						}else{
							MainApplication.showCustomDialog(FeedbackMsgActivity.this, errorCode);
							state.onSendResult(errorCode);
						}
					}
				});
			}
		};
		networkErrorDialog.setConfirmAction(sendTask);
		SingleThreadPool.getExecutor().execute(sendTask);
	}


	/**
	 * 该类封装用户意见反馈的具体工作,其中每一个方法都在主线程中执行;
	 * ‘输入模式’见类{@link InputState}
	 * ’更新模式‘见类{@link RefreshState}
	 */
	private abstract class FeedbackState {

		/**
		 * 刷新操作,准备获取服务器的消息数据
		 */
		public abstract void refresh();

		/**
		 * 获取未读消息个数的回调
		 */
		public abstract void onUnreadChecked(FeedbackFetchBean fb);

		/**
		 * 获取服务器消息数据的回调
		 */
		public abstract void onFetched(FeedbackFetchBean fb);

		/**
		 * 发送操作完成的回调
		 */
		public abstract void onSendResult(int errorCode);

		/**
		 * 发送操作,准备向服务器发送消息的入口
		 */
		public abstract void send();
	}
	/**
	 * 输入模式:可发送消息,并显示获取到的消息
	 */
	private class InputState extends FeedbackState{

		/**
		 * True only for the instance created in onCreate, and cleared once the welcome entry is
		 * added, so the entry appears at most once.
		 */
		private boolean showWelcome = false;

		/**
		 * Entered when a refresh ends or fails. It re-enables the send button that RefreshState
		 * disabled.
		 */
		public InputState(){
			enableSendButton();
		}
		/**
		 * Leaves the send button as it is and only records whether the welcome entry may be shown.
		 */
		public InputState(boolean isFirstEnter){
			showWelcome = isFirstEnter;
		}
		@Override
		public void refresh() {
			// Switches mode first so the unread-check callbacks reach RefreshState, then starts
			// the check.
			state = new RefreshState();
			state.refresh();
		}
		/**
		 * 输入模式下忽略未读消息检查的结果
		 */
		@Override
		public void onUnreadChecked(FeedbackFetchBean fb) {
			//do nothing
		}

		/**
		 * 消息获取完成
		 */
		@Override
		public void onFetched(FeedbackFetchBean fb) {
			loadingDialog.dismiss();
			if(fb.error_code == 0){
				// An empty first page shows the welcome entry instead. The count stays 0 and the
				// list is not scrolled.
				if(showWelcome && fb.result.fbMsgs.size() <= 0){
					adapter.addFeedback(bindViews());
					this.showWelcome = false;
					return;
				}
				adapter.addFeedbacks(fb.result.fbMsgs);
				// The offset advances by the number of messages added, then the list scrolls to
				// the last row. After a send, fetchFeedbackPage(0, 1) lands here and appends one
				// message, so a count of 10 becomes 11.
				messageCount += fb.result.fbMsgs.size();
				listView.setSelection(adapter.getCount()-1);
			}else{
				// A first load with a nonzero error code still shows the welcome entry.
				if(showWelcome){
					adapter.addFeedback(bindViews());
					this.showWelcome = false;
				}
			}
		}
		/**
		 * 消息发送完成
		 */
		@Override
		public void onSendResult(int errorCode) {
			// The input is cleared whether or not the upload succeeded.
			msgEdit.setText("");
			if(errorCode == 0){
				showSuccessDialog();
				fetchFeedbackPage(0, 1);//there is a new message needs to fetch!
			}else{
				loadingDialog.dismiss();
				showFailDialog();
			}
		}

		/**
		 * 发送消息
		 */
		@Override
		public void send() {
			String msg = msgEdit.getText().toString();
			// Input that is empty or only whitespace is rejected with a toast, and nothing is
			// sent.
			if(msg.trim().equals("")){
				ToastUtil.showErrorToast(getResources().getString(R.string.app_settings_feedback_msg_tip));
				return ;
			}
			//联系方式
			String contact = PreferenceHelper.getPhone();
			String platform = "Android";
			// os_version is the Android release string, and sysinfo is the app name and version.
			String os_version = ""+Build.VERSION.RELEASE;
			String sysinfo = AppUtil.getAppNameAndVersion();
			submitFeedback(msg,contact,platform,os_version,sysinfo);
		}
	}
	/**
	 * 对于不能同步的操作这里不作处理.参数在请求返回后会进行更新
	 */
	private class RefreshState extends FeedbackState{

		/**
		 * Set by onUnreadChecked and read by onFetched to choose between replacing the list and
		 * appending to it.
		 */
		private boolean hasUnread = false;

		/**
		 * Sending stays disabled for the whole refresh; the InputState that ends it turns sending
		 * back on.
		 */
		public RefreshState(){
			disableSendButton();
		}

		@Override
		public void refresh() {
			// Each call starts a new unread check.
			initLayout();
		}

		@Override
		public void onUnreadChecked(FeedbackFetchBean fb) {
			// With unread replies, the whole conversation is reloaded from offset 0 with room for
			// 10 more: messageCount 10 fetches offset 0, length 20. Without them, the next 10
			// after those already listed are fetched: offset 10, length 10.
			if(fb.error_code == 0){
				if(fb.result.unread){
					hasUnread = true;
					fetchFeedbackPage(0, messageCount+10);//refresh all messages
				}else{
					hasUnread = false;
					fetchFeedbackPage(messageCount, 10);//refresh previous messages
				}
			}else{
				// A failed check stops the pull indicator and returns to input mode.
				refreshView.stopRefresh();
				state = new InputState();
			}
		}

		@Override
		public void onSendResult(int errorCode) {
			// do nothing
		}

		@Override
		public void send() {
			//do nothing
		}

		@Override
		public void onFetched(FeedbackFetchBean fb) {
			// On success after a full reload, the list is cleared and the count set to the fetched
			// size; otherwise the fetched size is added to the count. Every outcome, failure
			// included, stops the pull indicator and returns to InputState.
			if(fb.error_code == 0){
				if(hasUnread){
					adapter.clearFeedbacks();
					messageCount = fb.result.fbMsgs.size();
				}else{
					messageCount += fb.result.fbMsgs.size();
				}
				adapter.addFeedbacks(fb.result.fbMsgs);
				refreshView.stopRefresh();
				state = new InputState();
			}
			else{
				refreshView.stopRefresh();
				state = new InputState();
			}
		}
	}
}
