package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.widget.TabSelector;

/**
 * A picked group becomes the filter and the tab's title; the drop-down closes.
 */
class TabSelectListener implements TabSelector.OnSelectListener {
    final TerminalDeviceFragment fragment;

    TabSelectListener(TerminalDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void onSelect(int position, String name) {
        fragment.selectedFilter = position;
        fragment.updateTabTitle(fragment.tabSelector, name);
    }
}
