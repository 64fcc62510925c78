package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Save of a time rule: refuses an end not after the start, no day, an edit that changes nothing
 * and a rule the client has already; otherwise adds (new) or sets (edited) the rule on the router
 * and closes once it is taken.
 */
class SettingsSaveClickListener implements View.OnClickListener {
    final HostInternetLimitSettingsActivity activity;

    SettingsSaveClickListener(HostInternetLimitSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.rule.isTimeRight()) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_time);
        } else if (!activity.rule.isRepeatRight()) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_error_repeat);
        } else if (activity.originalRule != null && CommonUtils.equals(activity.rule.toTime(), activity.originalRule.toTime())
                && CommonUtils.equals(activity.rule.toRepeat(), activity.originalRule.toRepeat())) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_limit_no_changed);
        } else if (activity.isDuplicateRule(activity.rule)) {
            ToastUtil.showErrorToast(R.string.host_settings_internet_time_same_error);
        } else {
            FirmwareApi.setPlanRule(activity, true, null, activity.ruleKey, activity.rule, activity.ruleIndex == -1,
                    new AbstractApiCallback<Object>() {
                        @Override
                        protected void onResponse(ApiResponse<Object> response) {
                            if (response.error.code == 0) {
                                activity.finish();
                            }
                        }
                    });
        }
    }
}
