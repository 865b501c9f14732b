package com.jm.gzb.listener;

import com.jm.gzb.ui.view.TabView;

/**
 * A main-screen tab's content, told about its tab button.
 */
public interface OnTabControlListener {

    void attachTabView(TabView tabView);

    void onTabClick(TabView tabView);

    void onTabSelect(TabView tabView);

    void onTabUnSelect(TabView tabView);
}
