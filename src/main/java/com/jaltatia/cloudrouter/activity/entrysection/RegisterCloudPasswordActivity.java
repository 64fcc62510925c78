/*
 * Collects and confirms a password while a cloud account is being registered. onCreate reads the
 * bind type from the launching intent, inflates the layout, binds the views and then attaches
 * listener objects. Each listener receives this activity and works through its package-visible
 * fields and methods. Network work runs as tasks on the shared cached thread pool: startRequest
 * and submitPassword queue those tasks, and onRequestDone hands the result back to the main
 * thread.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class RegisterCloudPasswordActivity extends BaseAccountActivity {

    int bindType;

    TextView warningText;
    ClearEditText passwordInput;
    ClearEditText passwordAgainInput;
    Button nextButton;

    Bundle extras;

    int countdownSeconds = 0;
    private final int countdownLimit = 60;

    /**
     * The callback receives this activity, and the Handler constructor without a looper ties the
     * handler to the thread that builds the activity, which is the main thread.
     */
    Handler handler = new Handler(new RegisterPasswordHandlerCallback(this));

    private void bindViews() {
        warningText = (TextView) findViewById(R.id.tv_register_cloud_password_warning);
        passwordInput = (ClearEditText) findViewById(R.id.et_register_cloud_password);
        passwordAgainInput = (ClearEditText) findViewById(R.id.et_register_cloud_password_again);
        nextButton = (Button) findViewById(R.id.btn_register_cloud_password_next_step);
    }

    private void setupListeners() {
        passwordInput.setTextChanger(new RegisterPasswordTextChanger(this));
        passwordInput.setPasswordMode();
        passwordAgainInput.setPasswordMode();
        passwordInput
                .setFocusChanger(new RegisterPasswordFocusChanger(this));
        passwordAgainInput.setTextChanger(new RegisterPasswordAgainTextChanger(this));
        nextButton.setOnClickListener(new RegisterPasswordNextClickListener(this));
    }

    /**
     * The countdown is reset to 0 before the task is queued, so every new request counts from
     * zero.
     */
    final void startRequest() {
        countdownSeconds = 0;
        RegisterPasswordStartTask task = new RegisterPasswordStartTask(this);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void submitPassword() {
        RegisterPasswordSubmitTask task = new RegisterPasswordSubmitTask(this);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Pool threads can call this, because the UI work is posted to the main thread through
     * runOnUiThread.
     */
    final void onRequestDone() {
        runOnUiThread(new RegisterPasswordUiRunnable(this));
    }

    public void jumpAction(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras that hold
        // RegisterCloudAccountActivity.EXTRA_BIND_TYPE.
        extras = getIntent().getExtras();
        bindType = extras.getInt(RegisterCloudAccountActivity.EXTRA_BIND_TYPE);

        // The layout is inflated before bindViews, whose findViewById lookups need it, and the
        // views are bound before setupListeners uses them.
        setContentView(R.layout.activity_register_cloud_password);
        bindViews();
        setupListeners();

    }
}
