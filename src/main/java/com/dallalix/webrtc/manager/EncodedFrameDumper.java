/*
 * Appends the raw bytes of each encoded video frame to a file, acting as an encoder callback. The
 * stream is opened in append mode at construction. onEncodedFrame writes only while the running
 * flag is set and the stream is open. A failed write closes the stream and reopens the same path,
 * so later frames still reach the file. stop clears the flag and closes the stream, and both
 * methods lock the instance so a close cannot interleave with a write.
 */
package com.dallalix.webrtc.manager;

import android.util.Log;

import com.dallalix.webrtc.EncodedImage;
import com.dallalix.webrtc.VideoEncoder;
import com.dallalix.webrtc.log.Log4jUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncodedFrameDumper implements VideoEncoder.Callback {

    private String filePath;
    private boolean running = false;
    private FileOutputStream outputStream = null;

    /**
     * If the open fails, the stream stays null and no frame is ever written, because the reopen
     * below only runs inside the branch that needs an existing stream.
     */
    public EncodedFrameDumper(boolean running, String filePath) {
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

    @Override
    public synchronized void onEncodedFrame(EncodedImage image, VideoEncoder.CodecSpecificInfo info) {
        if (outputStream != null && running) {
            try {
                // Reading remaining() bytes advances the buffer's position, so the frame's buffer
                // is consumed; a 1200-byte frame appends exactly 1200 bytes.
                byte[] buf = new byte[image.buffer.remaining()];
                image.buffer.get(buf, 0, buf.length);
                outputStream.write(buf);
                if(null!=image.qp){
                    Log4jUtils.getInstance().debug("qp : "+image.qp.intValue());
                }
            } catch (IOException e) {
                Log.e("onEncodedFrame: ",e.toString());
                try {
                    // Setting the field to null is what triggers the reopen in the finally block;
                    // if close itself throws, the old stream stays in place.
                    outputStream.close();
                    outputStream = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            } finally {
                // reopen the file if a failed write closed the stream
                if (outputStream == null) {
                    try {
                        outputStream = new FileOutputStream(filePath, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The stream is closed but not nulled; since running is false, no later frame reaches it.
     */
    public synchronized void stop(){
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
}
