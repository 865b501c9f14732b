package com.jm.gzb.main.ui;

import android.content.Context;

import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.organization.entity.Tenement;
import com.jm.toolkit.manager.privacy.entity.MainTabConfig;
import com.jm.toolkit.manager.version.entity.VersionInfo;

import java.util.List;

/**
 * The main screen, as MainPresenter drives it.
 */
public interface IMainView {

    Context getContext();

    void onGetMySimpleVCardAndVersionDataSuccess(SimpleVCard simpleVCard, VersionInfo versionInfo);

    void updateMyVCard(SimpleVCard simpleVCard);

    void loadMainTabConfigSuccess(MainTabConfig config);

    void updateMainTabConfig(MainTabConfig config);

    void forceBindMobile(String text);

    void onShowRestartTips();

    void updateTitle();

    void showWaterMarkView(boolean show);

    void onQueryVersionSuccess(VersionInfo versionInfo);

    void onGetTenementsSuccess(List<Tenement> tenements);
}
