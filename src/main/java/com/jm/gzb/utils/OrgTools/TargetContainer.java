package com.jm.gzb.utils.OrgTools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jm.gzb.R;
import com.jm.toolkit.manager.chatroom.entity.ChatRoom;
import com.jm.toolkit.manager.conversation.entity.ConversationGrouping;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;

/**
 * Puts one piece of a jid's info into one view. Two containers are equal when they fill the same
 * view with the same target, so a reused view is re-bound rather than filled twice. A view whose
 * tag has moved on to another jid is left alone.
 */
public class TargetContainer implements IContainer {

    private final Handler mMainHandler;
    private final TargetValue mTargetValue;
    private final View mView;

    public TargetContainer(Handler mainHandler, TargetValue targetValue, View view) {
        mMainHandler = mainHandler;
        mTargetValue = targetValue;
        mView = view;
    }

    @Override
    public void fit(final String jid, final Object info) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.equals(jid, (CharSequence) mView.getTag(R.id.composite_info_tag_id))) {
                    return;
                }
                if (mView instanceof ImageView) {
                    loadAvatar((ImageView) mView, getAvatarUrl(info));
                } else if (mView instanceof TextView) {
                    String name = getName(info);
                    ((TextView) mView).setText(name == null ? "" : name);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private String getName(Object info) {
        switch (mTargetValue) {
            case VCARD_NAME:
                return info instanceof SimpleVCard ? ((SimpleVCard) info).getName() : null;
            case CHATROOM_NAME:
                return info instanceof ChatRoom ? ((ChatRoom) info).getSubject() : null;
            case PUBLICACCOUNT_NAME:
                return info instanceof PublicAccount ? ((PublicAccount) info).getName() : null;
            case WEBAPP_NAME:
                return info instanceof WebAppInfo ? ((WebAppInfo) info).getName() : null;
            case LOCAL_CONTACTS_NAME:
                return info instanceof LocalContact ? ((LocalContact) info).getName() : null;
            case CONVERSATION_GROUPING_NAME:
                return info instanceof ConversationGrouping ? ((ConversationGrouping) info).getName() : null;
            default:
                return null;
        }
    }

    private String getAvatarUrl(Object info) {
        switch (mTargetValue) {
            case VCARD_AVATAR_URL:
                return info instanceof SimpleVCard ? ((SimpleVCard) info).getThumbnailAvatarUrl() : null;
            case CHATROOM_AVATAR_URL:
                return info instanceof ChatRoom ? ((ChatRoom) info).getAvatarUrl() : null;
            case PUBLICACCOUNT_AVATAR_URL:
                return info instanceof PublicAccount ? ((PublicAccount) info).getAvatarUrl() : null;
            case WEBAPP_AVATAR_URL:
                return info instanceof WebAppInfo ? ((WebAppInfo) info).getIconUrl() : null;
            default:
                return null;
        }
    }

    private void loadAvatar(ImageView imageView, String url) {
        int defaultIcon = OrgUtils.getDefaultIconResource(mTargetValue);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultIcon);
            return;
        }
        RequestBuilder<?> request = Glide.with(imageView.getContext()).load(url)
                .placeholder(defaultIcon).error(defaultIcon);
        if (OrgUtils.isCircle(mTargetValue)) {
            request = request.circleCrop();
        }
        request.into(imageView);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TargetContainer)) {
            return false;
        }
        TargetContainer other = (TargetContainer) o;
        return other.mView == mView && other.mTargetValue == mTargetValue;
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(mView) + mTargetValue.hashCode();
    }
}
