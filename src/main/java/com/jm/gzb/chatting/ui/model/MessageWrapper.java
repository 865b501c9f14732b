/*
 * Wraps a chat message with the state one chat row needs to draw it: display flags, formatted
 * time, unread count, selection and translation state. The static from method builds a wrapper
 * from a BaseMessage. It fills the formatted time, unread count and whether read tips apply from
 * the message and session type. Wrappers are ordered by their message timestamps through
 * compareTo, and setRead writes back into the wrapped message.
 */
package com.jm.gzb.chatting.ui.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jm.gzb.utils.time.MessageDateFormat;
import com.jm.toolkit.manager.message.entity.BaseMessage;

/**
 * message包装类
 */
public class MessageWrapper implements Comparable<MessageWrapper>
{

    /**
     * Static, so it is one flag shared by every wrapper rather than per message.
     */
    public static boolean isMultiSelectMode = false;
    /**
     * 是否展示今天提示
     */
    private boolean showTodayTip = true;
    /**
     * 是否展示时间
     */
    private boolean showTime = true;
    /**
     * 是否展示头像
     */
    private boolean showAvatar = true;
    private BaseMessage message;
    private BaseMessage referenceMessage;
    private String time;
    private boolean isRead;
    /**
     * -1 means no position has been assigned yet.
     */
    private int index = -1;
    private int unReadCount;
    private Object obj;
    private Object referenceObj;

    private boolean isNecessaryShowReadTips;
    private boolean isChecked = false;
    private int sessionIdType = 0;

    private int topPadding = 0;
    /**
     * 翻译的文本
     */
    private String translatedText;
    /**
     * translatedText展开状态，默认为非展开状态
     */
    private boolean isExpandTranslatedText;
    /**
     * 当前消息的翻译状态，默认为未翻译状态
     */
    private TranslatingStatus mTranslatingStatus;

    public MessageWrapper()
    {
        // A new wrapper starts as untranslated, not null, so getTranslatingStatus has a value
        // before any translation is requested.
        mTranslatingStatus = TranslatingStatus.UNTRANSLATED;
    }

    public boolean isShowTodayTip()
    {
        return showTodayTip;
    }

    public void setShowTodayTip(boolean showTodayTip)
    {
        this.showTodayTip = showTodayTip;
    }

    public boolean isShowTime()
    {
        return showTime;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }

    public void setShowTime(boolean showTime)
    {
        this.showTime = showTime;
    }

    public boolean isShowAvatar()
    {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar)
    {
        this.showAvatar = showAvatar;
    }

    public BaseMessage getMessage()
    {
        return message;
    }

    public void setMessage(BaseMessage message)
    {
        this.message = message;
    }

    public BaseMessage getReferenceMessage()
    {
        return referenceMessage;
    }

    public void setReferenceMessage(BaseMessage referenceMessage)
    {
        this.referenceMessage = referenceMessage;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public boolean isRead()
    {
        return isRead;
    }

    public void setRead(boolean read)
    {
        isRead = read;
        // Only marking as read is pushed to the message, by zeroing its unread count.
        // setRead(false) changes this wrapper alone and leaves the message's count as it was.
        // Nothing is pushed if the message has not been set yet.
        if (message != null && isRead)
        {
            message.setUnRead(0);
        }
    }

    public int getSessionIdType()
    {
        return sessionIdType;
    }

    public void setSessionIdType(int idType)
    {
        this.sessionIdType = idType;
    }

    public boolean isNecessaryShowReadTips()
    {
        return isNecessaryShowReadTips;
    }

    public void setNecessaryShowReadTips(boolean necessaryShowReadTips)
    {
        isNecessaryShowReadTips = necessaryShowReadTips;
    }

    public int getTopPadding()
    {
        return topPadding;
    }

    public void setTopPadding(int topPadding)
    {
        this.topPadding = topPadding;
    }

    public int getUnReadCount()
    {
        return unReadCount;
    }

    public void setUnReadCount(int previousCount)
    {
        this.unReadCount = previousCount;
    }

    public Object getObj()
    {
        return obj;
    }

    public void setObj(Object obj)
    {
        this.obj = obj;
    }

    public Object getReferenceObj()
    {
        return referenceObj;
    }

    public void setReferenceObj(Object referenceObj)
    {
        this.referenceObj = referenceObj;
    }

    public String getTranslatedText()
    {
        return translatedText;
    }

    public void setTranslatedText(String translatedText)
    {
        this.translatedText = translatedText;
    }

    public boolean isExpandTranslatedText()
    {
        return isExpandTranslatedText;
    }

    public void setExpandTranslatedText(boolean expandTranslatedText)
    {
        isExpandTranslatedText = expandTranslatedText;
    }

    public TranslatingStatus getTranslatingStatus()
    {
        return mTranslatingStatus;
    }

    public void setTranslatingStatus(TranslatingStatus translatingStatus)
    {
        this.mTranslatingStatus = translatingStatus;
    }

    @Override
    public int compareTo(@NonNull MessageWrapper o)
    {
        // Orders by the message time as a long, e.g. times 1000 and 2000 give a negative result.
        // If either wrapper has no message, the result is 0, so such a wrapper counts as equal to
        // any other during sorting.
        if (getMessage() != null && o.getMessage() != null)
        {
            return Long.compare(getMessage().getTime(), o.getMessage().getTime());
        }
        else
        {
            return 0;
        }
    }

    /**
     * baseMessage must not be null, because its time, sender and session are read directly.
     * Display flags keep their defaults of true, and index stays -1.
     */
    public static MessageWrapper from(BaseMessage baseMessage, Context context, int sessionIdType)
    {
        MessageWrapper messageWrapper = new MessageWrapper();
        messageWrapper.setMessage(baseMessage);
        // The message time is formatted for the chat view using the given Context, then turned
        // into a string with String.valueOf.
        messageWrapper.setTime(String.valueOf(MessageDateFormat.getInstance().formatForChat(context, baseMessage.getTime())));
        messageWrapper.setSessionIdType(sessionIdType);
        // Copies the message's unread count at creation time. Later changes to the message are not
        // reflected unless setRead or setUnReadCount is called.
        messageWrapper.setUnReadCount(baseMessage.getUnRead());
        // Read tips are flagged only when the sender differs from the session and the session type
        // is 0 or 1. For example, a message whose sender equals its session gives false, as does
        // any message with session type 2.
        messageWrapper.setNecessaryShowReadTips(!TextUtils.equals(baseMessage.getSender(), baseMessage.getSession()) && (sessionIdType == 0
                || sessionIdType == 1));
        return messageWrapper;
    }

    public enum TranslatingStatus
    {
        /**
         * 未翻译
         */
        UNTRANSLATED(-1),

        /**
         * 翻译中
         */
        TRANSLATING(0),

        /**
         * 已翻译
         */
        TRANSLATED(1),

        /**
         * 翻译错误
         */
        ERROR(2);

        private final int value;

        TranslatingStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Looks up the constant whose value matches by scanning all of them. For example,
         * fromInt(0) gives TRANSLATING and fromInt(-1) gives UNTRANSLATED, while an unmatched
         * value such as 5 gives TRANSLATED.
         */
        public static TranslatingStatus fromInt(int value)
        {
            for (TranslatingStatus status : TranslatingStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            return TRANSLATED;
        }
    }

}
