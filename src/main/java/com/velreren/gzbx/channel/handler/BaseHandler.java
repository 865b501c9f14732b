package com.velreren.gzbx.channel.handler;

import com.velreren.gzbx.channel.ChannelResult;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * A handler answers one channel call. The returned ChannelResult is the reply, unless it is a
 * ChannelAsynResult: then the handler replies later through result.
 */
public interface BaseHandler {

    ChannelResult handle(String fun, Map<String, Object> args, MethodChannel.Result result);
}
