/*
 * Shows two tabs over fragments declared in the layout: tab1 holds a TerminalNormalFragment and
 * tab2 a TerminalHyfiFragment. onCreate sets the layout, looks up both fragments by container id,
 * builds the tabs and then starts MacUpdateService.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.fragment.TerminalHyfiFragment;
import com.jaltatia.cloudrouter.fragment.TerminalNormalFragment;
import com.jaltatia.cloudrouter.service.MacUpdateService;
import com.jaltatia.cloudrouter.util.LogUtil;

public class RouterTerminalActivityNew extends FragmentActivity {
    private TabHost tabHost;
    private TerminalNormalFragment fragmentNormal;
    private TerminalHyfiFragment fragmentHyFi;

    private void startMacUpdateService() {
        LogUtil.info("start mac update service");
        Intent updateMacIntent = new Intent(this, MacUpdateService.class);
        startService(updateMacIntent);
    }

    public void initTabs() {
        // 初始化Tab控件
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added.
        tabHost.setup();
        // 获取左边Tab控件的view
        View view1 = LayoutInflater.from(this).inflate(R.layout.market_tab_left, null);
        // 给左边Tab设置文字
        TextView tabLabel1 = (TextView) view1.findViewById(R.id.tab_label);
        tabLabel1.setText("上网设备");
        // The left tab starts with a white label and the right with a deep blue one, and
        // TabChangeListener receives both label views.
        tabLabel1.setTextColor(getResources().getColor(R.color.white));
        // 获取右边Tab控件的view
        View view2 = LayoutInflater.from(this).inflate(R.layout.market_tab_right, null);
        // 给右边Tab控件加文字
        TextView tabLabel2 = (TextView) view2.findViewById(R.id.tab_label);
        tabLabel2.setText("HyFi扩展器");
        tabLabel2.setTextColor(getResources().getColor(R.color.deep_blue));
        // Tab content refers to the fragment containers by id, so switching tabs shows or hides
        // the fragments found in onCreate.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view1).setContent(R.id.tab1));

        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2).setContent(R.id.tab2));
        // 设置监听器
        tabHost.setOnTabChangedListener(new TabChangeListener(this, tabLabel1, tabLabel2));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both fragment lookups and initTabs find their
        // views in it.
        setContentView(R.layout.activity_hyfi_terminal);
        // The casts require the layout to declare exactly these fragment classes at tab1 and tab2,
        // or a ClassCastException is thrown.
        fragmentNormal = (TerminalNormalFragment) getSupportFragmentManager()
                .findFragmentById(R.id.tab1);
        fragmentHyFi = (TerminalHyfiFragment) getSupportFragmentManager()
                .findFragmentById(R.id.tab2);
        initTabs();
        startMacUpdateService();
    }

}
