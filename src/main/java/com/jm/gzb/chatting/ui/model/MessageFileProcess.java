/*
 * Integer stages of a message's file transfer, from not started (0) through finished (3).
 */
package com.jm.gzb.chatting.ui.model;

public class MessageFileProcess
{
    /**
     * 文件传输尚未开始
     */
    public static final int MESSAGE_FILE_BEGIN = 0;
    /**
     * 等待文件传输
     */
    public static final int MESSAGE_FILE_WAITING = 1;
    /**
     * 文件传输中
     */
    public static final int MESSAGE_FILE_TRANSFER = 2;
    /**
     * 文件传输完成
     */
    public static final int MESSAGE_FILE_END = 3;
}
