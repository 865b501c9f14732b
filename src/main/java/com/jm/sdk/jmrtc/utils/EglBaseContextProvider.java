package com.jm.sdk.jmrtc.utils;

/**
 * Gives the root EGL context to whoever renders; RtcManager holds one but nothing asks it yet.
 */
public class EglBaseContextProvider {
}
