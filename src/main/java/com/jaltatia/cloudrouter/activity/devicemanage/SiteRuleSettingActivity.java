/*
 * Screen for adding one site-limit rule. getIntentData starts a background load task on the shared
 * cached thread pool, with a loading dialog and a two-button dialog. The title bar's save button
 * hands the activity to a save listener. The package-visible fields (rules, usedIds, pendingIndex,
 * currentRule) are state that these helper objects can reach through the activity. The check
 * methods below test domains, input text and free indexes.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.ArrayList;

/**
 * 网址限制设置界面
 */
public class SiteRuleSettingActivity extends BaseSectionActivity {
	
    EditText ruleInput;
	ArrayList<SiteLimitRuleItemEntity> rules;
	int pendingIndex = -1;
	SiteLimitRuleItemEntity currentRule;
	ArrayList<Integer> usedIds;
	
	/**
	 * Upper bound of the scan in findFreeIndex, so candidates run from 1 up to 0x3FFF (16383).
	 */
	final static int INDEX_LIMIT = 0x4000;
	
    /**
     * 查找未被使用的空闲索引
     */
    int findFreeIndex(ArrayList<Integer> usedIndexes) {
    	// A null or empty list yields 1. Otherwise the scan starts at 1. A position at or past the
    	// list's second-to-last slot returns that position plus one, and an earlier position
    	// holding 0 is returned as is. For example, [5,0,7] gives 1, and [5,7,9] gives 3 because
    	// at i=2, 2 >= 2. The method returns -1 only if the scan reaches INDEX_LIMIT.
    	if (usedIndexes == null || usedIndexes.size() == 0)
    		return 1;
    	
    	for (int i = 1; i < INDEX_LIMIT; i++) {
    		if (i >= (usedIndexes.size() - 1))
    			return i + 1;
    		else if (usedIndexes.get(i) == 0)
    			return i;
    	}
    	
    	return -1;
    }
	
	/**
	 * 判断list是否包含项
	 * @param entity 项
	 * @return 包含true，未包含false
	 */
	boolean containsDomain(SiteLimitRuleItemEntity entity) {
		if (rules != null) {
			for (int i = 0; i < rules.size(); i++) {
				SiteLimitRuleItemEntity item = rules.get(i);
				// Matches only when a stored domain equals the lower-cased new domain exactly;
				// stored entries are not lower-cased. A null entry in rules is skipped. A null
				// entity or entity.domain throws a NullPointerException.
				if (item != null && item.domain.equals(entity.domain.toLowerCase())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_host_internet_site_rule_settings);
    }

    @Override
    protected void initViews(View contentView) {
        ruleInput = (EditText) findViewById(R.id.et_host_internet_site_add_rule);
    }

    @Override
    protected void initData() {
        setTitle(R.string.internet_site_limit_add_site_rule);
        initTitleBar();
        getRightButton().setText(R.string.title_bar_save);
    }

    @Override
    protected void getIntentData() {
    	// Both dialogs are created on the calling thread before the task exists. The same task is
    	// registered as the two-button dialog's confirm action and then executed on the cached
    	// pool.
    	ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
    	SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
    	SiteRulesLoadTask addRuleRunnable = new SiteRulesLoadTask(this, loadingDialog, loadingController);
    	loadingController.setConfirmAction(addRuleRunnable);
    	CachedThreadPool.getExecutor().execute(addRuleRunnable);
    }

    @Override
    protected void initListeners() {
    	getBackButton().setOnClickListener(new BackClickListener(this));
    	getRightButton().setOnClickListener(new SiteRuleSaveListener(this));
    }
    
    public boolean isValidDomain(String str) {
    	// 判断是否含有非法字符
    	for (int i = 0; i < str.length(); i++) {
    		char c = str.charAt(i);
    		// Accepts only ASCII letters, digits, '.' and '-'; spaces, underscores and non-ASCII
    		// letters fail. An empty string passes, and isNotEmpty covers that case separately. A
    		// null string throws.
    		if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '.' && c != '-') {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public boolean hasNoSpace(String str) {
    	// Only the ASCII space is checked, so tabs and other whitespace pass.
    	for (int i = 0; i < str.length(); i++) {
    		char c = str.charAt(i);
    		if (c == ' ') {
    			return false;
    		}
    	}
    	
    	return true;
    }

    public boolean isNotEmpty(String str) {
        // Null and zero-length both count as empty; a string of spaces does not.
        return str != null && str.length() != 0;
    }
}
