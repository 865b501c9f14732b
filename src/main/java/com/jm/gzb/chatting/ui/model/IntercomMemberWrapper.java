/*
 * Holds one intercom member's card together with an int index. Both are set by the caller through
 * plain accessors.
 */
package com.jm.gzb.chatting.ui.model;

import com.jm.toolkit.manager.organization.entity.SimpleVCard;

/**
 * 对讲成员包装类
 */
public class IntercomMemberWrapper {


    /**
     * Stays 0 until setIndex is called.
     */
    private int index;
    private SimpleVCard simpleVCard;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SimpleVCard getSimpleVCard() {
        return simpleVCard;
    }

    public void setSimpleVCard(SimpleVCard simpleVCard) {
        this.simpleVCard = simpleVCard;
    }
}
