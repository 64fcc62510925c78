package com.jaltatia.cloudrouter.activity.basesection;

import android.view.View;

/**
 * Base of the older sectioned screens. It runs TitleBarActivity's setup through the hooks these
 * screens override: arguments, content layout, views, data, title bar, events, then the first
 * load.
 */
public abstract class BaseSectionActivity extends TitleBarActivity {

    /**
     * Reads the launching intent before the content is inflated.
     */
    protected void initArgs() {
    }

    /**
     * Inflates the screen's content into the title bar frame (inflateContent).
     */
    protected abstract void initLayout();

    protected void initViews(View contentView) {
    }

    protected void initData() {
    }

    protected void initTitleBar() {
        showBackButton();
    }

    protected void setupViews() {
    }

    protected void initListeners() {
    }

    protected void onViewReady() {
    }

    /**
     * The first load, after the views and listeners are ready.
     */
    protected void loadData() {
    }

    @Override
    protected void onSetupContent() {
        initArgs();
        initLayout();
    }

    @Override
    protected void onContentViewReady(View contentView) {
        initViews(contentView);
    }

    @Override
    protected void onSetupData() {
        initData();
    }

    @Override
    protected void onSetupViews() {
        initTitleBar();
        setupViews();
    }

    @Override
    protected void onSetupEvents() {
        initListeners();
    }

    @Override
    protected void onSetupFinished() {
        onViewReady();
        loadData();
    }
}
