package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Runs on the UI thread with the router's result for an EditDescriptionTask. On 0 the bean takes
 * the new description and only that row is refreshed. Otherwise the bean keeps its old text and an
 * error toast is shown.
 */
class EditDescriptionResult implements Runnable {
    EditDescriptionTask this$0;
    int val$errCode;

    EditDescriptionResult(EditDescriptionTask this$0, int i) {
        this.this$0 = this$0;
        this.val$errCode = i;
    }

    public void run() {
        this.this$0.val$processDialog.dismiss();
        if (this.val$errCode == 0) {
            this.this$0.val$bean.setDescription(this.this$0.val$description);
            ToastUtil.showToast(R.string.speed_test_history_item_dialog_saved_suc);
            // Passing a payload lets the adapter rebind the row partially instead of fully.
            this.this$0.this$0.adapter.notifyItemChanged(this.this$0.val$position, Integer.valueOf(55));
            return;
        }
        ToastUtil.showErrorToast(R.string.speed_test_history_saved_failed);
    }
}
