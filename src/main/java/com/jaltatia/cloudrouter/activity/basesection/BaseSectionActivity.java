package com.jaltatia.cloudrouter.activity.basesection;

import android.view.View;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.R;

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
     * The title bar row (a RelativeLayout) that holds the back button, title and right button.
     */
    public RelativeLayout getTitleBar() {
        return (RelativeLayout) findViewById(R.id.layout_base_title_bar);
    }

    /**
     * Inflates the screen's content into the title bar frame (inflateContent).
     */
    protected abstract void initLayout();

    protected void initViews(View contentView) {
    }

    /**
     * Reads the launching intent once the views are bound, before the data is set up.
     */
    protected void getIntentData() {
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
        getIntentData();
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
