// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message in HTML rich
// text.
package com.jm.toolkit.manager.message.entity;

import android.text.Html;

public class RichTextMessage extends BaseMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The displayable text of the HTML content.
     */
    public CharSequence buildContent() {
        return content == null ? "" : Html.fromHtml(content);
    }
}
