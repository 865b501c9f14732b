/*
 * Callbacks a host screen implements so script-driven calls can change its title bar, buttons and
 * menu items, close or minimize it, and reach the hosting Fragment and Activity; visibility
 * arguments are plain ints passed through unchanged.
 */
package com.velreren.gzb.browser;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface IJsApiHandler {

  void exitWebApp();

  void minimize(String url);

  void setCloseButtonVisible(int visible);

  void setMoreButtonVisible(int visible);

  void setWebTitle(String title);

  void hideTitle();

  void showShareMenuItem(boolean show);

  void showRefreshMenuItem(boolean show);

  void showOpenWidthBrowserMenuItem(boolean show);

  void showCopyUrlMenuItem(boolean show);

  void onCountOfMenuItemChange();

  void setBackButtonVisible(int visible);

  void setBarColor(int barColor);

  void setMinimizeButtonVisible(int visible);

  Fragment fragment();

  Activity activity();

  void showBar(int visible);
}
