/*
 * Lists the kinds of shared content, each with a fixed int index that share code compares against
 * message-type values.
 */
package com.velreren.gzb.share.model;

public enum ShareItemType {

    unknown(0),
    text(1),
    image(2),
    video(3),
    file(4),
    vcard(5);

    public int index;

    ShareItemType(int idx) {
        index = idx;
    }
}
