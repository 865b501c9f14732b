package com.jm.gzb.chatting.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jm.gzb.R;
import com.jm.gzb.chatting.presenter.ChattingPresenter;
import com.jm.gzb.chatting.ui.model.MessageWrapper;
import com.jm.toolkit.manager.message.entity.BaseMessage;

/**
 * A row of a message the user sent: it also shows how many receivers have not read it yet.
 */
public class BaseChattingSendViewHolder extends BaseChattingViewHolder {

    protected TextView tv_unread;

    public BaseChattingSendViewHolder(@NonNull View itemView, ChattingPresenter chattingPresenter) {
        super(itemView, chattingPresenter);
        tv_unread = itemView.findViewById(R.id.tv_unread);
    }

    /**
     * The unread count shows when the wrapper asks for read tips: "2" unread, or the read mark at 0.
     * Messages in the list have reached the server, so the sending progress and the failure mark
     * stay hidden.
     */
    protected void processState(MessageWrapper itemData, BaseMessage message, TextView unreadView, ImageView failView, ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        if (!itemData.isNecessaryShowReadTips()) {
            unreadView.setVisibility(View.GONE);
            return;
        }
        unreadView.setVisibility(View.VISIBLE);
        int unread = message.getUnRead();
        unreadView.setText(unread > 0 ? String.valueOf(unread) : unreadView.getContext().getString(R.string.message_read));
    }
}
