/*
 * Writes decoded frame buffers to a file on a dedicated thread. enqueueFrame only queues a buffer.
 * run spins while running is true, pops each buffer and appends its remaining bytes to the file
 * opened in append mode at construction. A failed write closes the file and reopens it if still
 * running. stopDumping clears the volatile flag, ending the loop, and closes the stream, so frames
 * still queued then are never written. running must be true before start(), either from the
 * constructor or setRunning, or run returns at once.
 */
package com.dallalix.webrtc.manager;

import android.util.Log;

import com.dallalix.webrtc.VideoDecoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class FrameDumpThread extends Thread{

    private String filePath;
    /**
     * volatile so the loop in run sees a stop made from another thread.
     */
    private volatile boolean running = false;
    private FileOutputStream outputStream = null;
    /**
     * The queue is unbounded, so frames accumulate without limit if writing falls behind
     * enqueueing.
     */
    private final BlockingDeque<ByteBuffer> frameQueue = new LinkedBlockingDeque<>();


    public FrameDumpThread(boolean running, String filePath) {
        this.running = running;
        this.filePath = filePath;
        try {
            outputStream = new FileOutputStream(filePath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The info argument is ignored, and the buffer is queued by reference, so its bytes are read
     * later on the dump thread.
     */
    public void enqueueFrame(ByteBuffer buffer, VideoDecoder.DecodeInfo info) {
        frameQueue.add(buffer);
    }


    public void stopDumping() {
        running = false;
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (running) {
            // The loop does not block on an empty queue; add appends at the tail and pop takes the
            // head, so frames are written in arrival order.
            if (frameQueue.size() > 0) {
                ByteBuffer buffer = frameQueue.pop();
                // Empty buffers are popped and dropped without touching the file.
                if (outputStream != null && buffer.remaining() != 0) {
                    try {
                        byte[] arr = new byte[buffer.remaining()];
                        buffer.get(arr, 0, arr.length);
                        outputStream.write(arr);

                    } catch (IOException e) {
                        Log.e("onDecodedFrame: ",e.toString());
                        try {
                            outputStream.close();
                            outputStream = null;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        e.printStackTrace();
                    } finally {
                        // reopen the file if a failed write closed the stream
                        if (outputStream == null && running) {
                            try {
                                outputStream = new FileOutputStream(filePath, true);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }
}
