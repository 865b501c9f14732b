package com.jm.gzb.chatting.ui.model;

import com.velreren.gzb.channel.bean.GzbMediaInfo;

/**
 * A video of the media store; videoPlayTime is its duration in milliseconds.
 */
public class GzbVideoInfo extends GzbMediaInfo {

    public long videoPlayTime;

}
