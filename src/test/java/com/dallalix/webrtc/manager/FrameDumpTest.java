package com.dallalix.webrtc.manager;

import static org.junit.Assert.assertArrayEquals;

import com.dallalix.webrtc.EncodedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** EncodedFrameDumper and FrameDumpThread: frames appended to the dump file in the order they came. */
@RunWith(RobolectricTestRunner.class)
public class FrameDumpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void frameDumpThreadWritesQueuedFramesInOrderAfterExistingData() throws Exception {
        File file = folder.newFile("decoded.bin");
        Files.write(file.toPath(), new byte[]{9});
        FrameDumpThread thread = new FrameDumpThread(true, file.getPath());
        // queued before the thread runs, so the order is the queue's alone
        thread.enqueueFrame(ByteBuffer.wrap(new byte[]{1, 2}), null);
        thread.enqueueFrame(ByteBuffer.allocate(0), null);
        thread.enqueueFrame(ByteBuffer.wrap(new byte[]{3}), null);
        thread.enqueueFrame(ByteBuffer.wrap(new byte[]{4, 5, 6}), null);
        thread.start();
        long end = System.currentTimeMillis() + 5000;
        while (file.length() < 7 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        thread.stopDumping();
        thread.join(5000);

        assertArrayEquals(new byte[]{9, 1, 2, 3, 4, 5, 6}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void encodedFrameDumperWritesFramesWhileRunning() throws Exception {
        File file = folder.newFile("encoded.bin");
        EncodedFrameDumper dumper = new EncodedFrameDumper(true, file.getPath());
        dumper.onEncodedFrame(new EncodedImage(ByteBuffer.wrap(new byte[]{1, 2}), 30), null);
        dumper.onEncodedFrame(new EncodedImage(ByteBuffer.wrap(new byte[]{3}), null), null);
        dumper.setRunning(false);
        dumper.onEncodedFrame(new EncodedImage(ByteBuffer.wrap(new byte[]{7}), null), null);
        dumper.stop();

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
    }
}
