/*
 * A static flag, guarded by a static lock and shared by every instance, records whether one of
 * these dialogs has been shown. show does nothing while the flag is set, and any instance's
 * dismiss clears it. The confirm action runs on a background executor, and the dialog dismisses
 * itself right after handing the action off.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.view.View;

import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;

import java.util.concurrent.locks.ReentrantLock;

public class SingleInstanceDialog extends WarningDialog {
    private static boolean shown;
    private static ReentrantLock lock = new ReentrantLock();

    public SingleInstanceDialog(Context context) {
        super(context);
    }

    public void setConfirmAction(final Runnable action){
        this.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs off the UI thread, so it must not touch views directly.
                LazyCachedThreadPool.getExecutor().execute(action);
                SingleInstanceDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss(){
        lock.lock();
        // Cleared before the dialog closes, so another instance may show as soon as this returns.
        shown = false;
        lock.unlock();
        super.dismiss();
    }

    @Override
    public synchronized void show(){
        lock.lock();
        if(!shown){
            super.show();
            shown = true;
        }
        lock.unlock();
    }
}
