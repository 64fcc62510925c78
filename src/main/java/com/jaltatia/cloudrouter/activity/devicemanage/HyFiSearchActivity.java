/*
 * Runs the screen that searches for extenders and adds them. startSearch shows the searching
 * layout, spins a title-bar icon and asks CloudApi to start a search. stopSearch undoes that,
 * cancels both timers and asks the router to stop scanning. The searching flag turns each of the
 * two into a no-op when called in the wrong state, so a second start or stop does nothing. The
 * show*Layout methods keep exactly one of four layouts visible. The adapter gets this activity as
 * its add listener, and each callback object is handed this activity, giving it access to the
 * package-visible fields.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.ExtenderAddListener;
import com.jaltatia.cloudrouter.activity.adapter.ExtenderAdapter;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class HyFiSearchActivity extends com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity implements ExtenderAddListener
{
	final int timeoutSeconds = 120;

	private View searchingLayout;
	private View timeoutLayout;
	private View failLayout;
	View normalLayout;

	private ListView extListView;
	ExtenderAdapter extAdapter;

	int searchCount;
	
	private ImageView loadingIcon;
	
	/**
	 * True from startSearch until stopSearch. setupViews clears it so the first startSearch from
	 * onCreate goes ahead.
	 */
	boolean searching;
	
	Timer searchTimer;
	Timer timeoutTimer;
	
	List<Map<String, CloudHyfiExtBean>> extMaps;
	
	List<CloudHyfiExtBean> foundExts;

	/**
	 * Set just before an add request is sent. In this class only startSearch clears it.
	 */
	boolean adding;
	
	void removeExt(CloudHyfiExtBean ext)
	{
		// The last bean seen carries over into the next map when that map is empty
		CloudHyfiExtBean cloudHyfiExtBean = null;
		int index = 0;
		// Example: with three maps and a match in the second, the loop breaks with index 1 and
		// only that map is dropped.
		for (; index < extMaps.size(); ++index)
		{
			Map<String, CloudHyfiExtBean> map = extMaps.get(index);
			for (String key : map.keySet())
			{
				cloudHyfiExtBean = map.get(key);
			}
			if (cloudHyfiExtBean!=null && TextUtils.equals(cloudHyfiExtBean.idx, ext.idx))
			{
				break;
			}
		}
		// index equals the size only when the loop ran out without a match, so an unknown idx
		// leaves the list untouched.
		if (index < extMaps.size())
		{
			extMaps.remove(index);
		}
	}
	
	final void showRepowerDialog()
	{
		// foundExts is emptied before the dialog shows, whichever button is pressed afterwards.
		foundExts.clear();
		
		WarningDialog repowerDialog = new WarningDialog(HyFiSearchActivity.this);
		repowerDialog.setContentText("请先将要添加的扩展器重新上电");
		repowerDialog.setButtonMode(1);
		repowerDialog.getMiddleButton().setText(R.string.dialog_ok);
		repowerDialog.getLeftButton().setText(R.string.dialog_cancel);
		repowerDialog.setButtonClickListener(new ExtAddDialogAction(this, repowerDialog));
		repowerDialog.show();

	}
	
	final void startSearch()
	{
		if (!searching)
		{
			searching = true;
			// The counter and the adding flag restart for each search run.
			searchCount = 0;
			adding = false;

			showSearchingLayout();
			startLoadingAnimation();
			// The retry button stays hidden while a search runs and reappears in stopSearch.
			getRightButton().setVisibility(View.INVISIBLE);

			CloudApi.startHyfiSearch(null, false, null, new SearchStartCallback(this));
		}
	}

	final void stopSearch()
	{
		if (searching)
		{
			searching = false;

			stopLoadingAnimation();

			getRightButton().setVisibility(View.VISIBLE);

			// Each timer is nulled after cancel, so onDestroy and a later stop skip it.
			if (searchTimer != null)
			{
				searchTimer.cancel();
				searchTimer = null;
			}
			if (timeoutTimer != null)
			{
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			// Local state is reset before the stop request is sent, so the screen is already idle
			// whatever that request returns.
			RouterRequestApi.stopScanExt(null, false, null, new SearchStopCallback(this));
		}
	}
	
	private void addLoadingIcon()
	{
		loadingIcon = new ImageView(this);
		// Hidden until startLoadingAnimation makes it visible.
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.setBackgroundResource(R.drawable.title_bar_loading);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The icon sits vertically centred just left of the title text with a 5 dp gap. These
		// rules only take effect because the title bar is cast to RelativeLayout below.
		rl.addRule(RelativeLayout.LEFT_OF, getTitleView().getId());
		rl.setMargins(0, 0, AppUtil.dpToPx(5F), 0);
		loadingIcon.setLayoutParams(rl);
		
		((RelativeLayout)this.getTitleBar()).addView(loadingIcon);
	}
	
	private void startLoadingAnimation()
	{
		loadingIcon.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
		loadingIcon.startAnimation(animation);
	}

	private void stopLoadingAnimation()
	{
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}

	final void showSearchingLayout()
	{
		// Each show method hides the other three layouts first, so exactly one of the four is
		// visible.
		timeoutLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.GONE);

		searchingLayout.setVisibility(View.VISIBLE);
	}

	final void showTimeoutLayout()
	{
		searchingLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.GONE);

		timeoutLayout.setVisibility(View.VISIBLE);
	}

	final void showFailLayout()
	{
		searchingLayout.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.GONE);

		failLayout.setVisibility(View.VISIBLE);
	}

	final void showNormalLayout()
	{
		searchingLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.GONE);

		normalLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initLayout()
	{
		inflateContent(R.layout.activity_hyfi_search_add);
		addLoadingIcon();
		foundExts = new ArrayList<CloudHyfiExtBean>();
		extMaps = new ArrayList<Map<String,CloudHyfiExtBean>>();
	}

	@Override
	protected void initViews(View rootView)
	{
		searchingLayout = findViewById(R.id.hyfi_searching_layout);
		timeoutLayout = findViewById(R.id.hyfi_timeout_layout);
		failLayout = findViewById(R.id.hyfi_fail_layout);
		normalLayout = findViewById(R.id.hyfi_normal_layout);
		extListView = (ListView)findViewById(R.id.hyfi_normal_ext_list);
	}

	@Override
	public void addExtender(final CloudHyfiExtBean ext, int position, View view)
	{
		List<String> list = new ArrayList<String>();
		// Only the selected extender's idx is sent, wrapped in a one-element list.
		list.add(ext.idx);
		
		adding = true;
		
		// The row view and bean go to ExtAddCallback together with this activity.
		CloudApi.addHyfiExtenders(HyFiSearchActivity.this, true, null, list, new ExtAddCallback(this, view, ext));
	}
	
	@Override
	protected void initTitleBar()
	{
		setTitleText("添加扩展器");
		getLeftButton().setVisibility(View.VISIBLE);
		getRightButton().setVisibility(View.INVISIBLE);
		getRightButton().setText("重新搜索");
		getRightButton().setOnClickListener(new SearchRetryListener(this));
	}

	@Override
	protected void setupViews()
	{
		extAdapter = new ExtenderAdapter(this);
		extAdapter.setExtenderAddListener(this);
		
		extListView.setAdapter(extAdapter);
		extListView.setDivider(null);
		
		searching = false;
	}
	
	@Override
	protected void initListeners()
	{
		getLeftButton().setOnClickListener(new AddBackListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// startSearch uses loadingIcon and the four layouts, so it needs initLayout and initViews
		// to have run already.
		startSearch();
	}
	
	@Override
	public void onDestroy()
	{
		// Cancelling discards any scheduled timer task, so none runs after the screen is gone.
		if (searchTimer != null)
		{
			searchTimer.cancel();
			searchTimer = null;
		}
		
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		super.onDestroy();
	}
	
}
