package com.velreren.gzbx.channel;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The gzbx handlers' channel type. It is the app's channel base (com.velreren.gzb.channel), so a
 * gzbx channel keeps the same Activity reference and background pool.
 */
public abstract class BaseChannel extends com.velreren.gzb.channel.BaseChannel {

    public BaseChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        super(messenger, name);
    }
}
