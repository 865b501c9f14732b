package com.jm.gzb.main.ui;

import android.content.Context;

/**
 * The conversation list, as ConversationPresenter drives it.
 */
public interface IConversationView {

    Context getContext();

    void onUpdateConversations();

    void showNetworkErrorTips(boolean show);

    void setTabViewRedDotVisible(boolean visible);
}
