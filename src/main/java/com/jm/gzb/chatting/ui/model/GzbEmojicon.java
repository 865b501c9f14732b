package com.jm.gzb.chatting.ui.model;

/**
 * One emoji: its picture (a drawable id) and the text code that stands for it in a message.
 */
public class GzbEmojicon {

    public enum Type {
        NORMAL
    }

    private final int icon;
    private final String emojiText;
    private final Type type;

    public GzbEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public Type getType() {
        return type;
    }
}
