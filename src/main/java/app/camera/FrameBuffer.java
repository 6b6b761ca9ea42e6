/*
 * Buffers camera frames as JPEGs between the camera callback and the consumers that send or show
 * them. Five Frame objects circulate between a free queue and a ready queue: onFrame compresses
 * each camera image into a free frame and puts it on the ready queue, takeReadyFrame hands it out,
 * and recycleFrame returns it to the free queue. When no free frame is left, the oldest ready
 * frame is dropped and reused, so a slow consumer loses the oldest images. A separate queue of at
 * most five decoded frames is filled by offerDecodedFrame and drained by takeDecodedFrame, and
 * shutdown stops encoding and may queue a control frame.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import app.callback.FrameSink;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FrameBuffer implements FrameSink {

    private LinkedBlockingQueue<Frame> readyFrames;
    private LinkedBlockingQueue<Frame> freeFrames;
    private LinkedBlockingQueue<DecodedFrame> decodedFrames;
    /**
     * Encoding holds the write side and the polls and the clear hold the read side, so no frame is
     * taken or cleared while one is being encoded.
     */
    private ReadWriteLock lock;
    /**
     * Set by shutdown; once true, new camera frames are ignored by encodeFrame.
     */
    public boolean closed;

    public FrameBuffer() {
        readyFrames = new LinkedBlockingQueue<>();
        freeFrames = new LinkedBlockingQueue<>();
        decodedFrames = new LinkedBlockingQueue<>(5);
        lock = new ReentrantReadWriteLock();
        closed = false;
        // Five preallocated frames bound how many frames are in flight; 550000 bytes is also the
        // largest JPEG that encodeFrame accepts.
        for (int i = 0; i < 5; i++) {
            Frame frame = new Frame();
            frame.data = new byte[550000];
            freeFrames.add(frame);
        }
    }

    /**
     * Reached through onFrame and runs under the write lock: gets a free frame, converts the image
     * to NV21, compresses it to a quality-100 JPEG, then fills the frame's header fields and
     * queues it as NORMAL.
     */
    private void encodeFrame(com.otaliastudios.cameraview.frame.Frame frame) throws InterruptedException {
        if (closed) return;
        lock.writeLock().lock();
        try {
            Frame destFrame = obtainFreeFrame();
            // Null only when there is neither a free nor a ready frame, in which case this camera
            // image is skipped.
            if (destFrame == null) {
                return;
            }
            byte[] data = ImageUtils.imageToNv21((Image) frame.getData());
            YuvImage image = new YuvImage(data, ImageFormat.NV21, frame.getSize().getWidth(), frame.getSize().getHeight(), null);
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, frame.getSize().getWidth(), frame.getSize().getHeight()), 100, ms);
            destFrame.data = ms.toByteArray();
            // A JPEG larger than 550000 bytes is dropped and its frame goes back to the free
            // queue, keeping every queued JPEG within that size.
            if (destFrame.data.length > 550000) {
                recycleFrame(destFrame);
                return;
            }
            destFrame.dataLength = destFrame.data.length;
            // The whole array is JPEG data, so both lengths are the same.
            destFrame.jpegLength = destFrame.data.length;
            destFrame.rotation = frame.getRotationToUser();
            destFrame.width = frame.getSize().getWidth();
            destFrame.height = frame.getSize().getHeight();
            destFrame.type = Frame.FrameType.NORMAL;
            readyFrames.put(destFrame);
        }finally {
            lock.writeLock().unlock();
        }

    }


    /**
     * Moves every queued ready frame back to the free queue, discarding images not yet taken.
     */
    private void flushReadyFrames() throws InterruptedException {
        Frame frame = takeReadyFrame();
        while (frame != null){
            recycleFrame(frame);
            frame = takeReadyFrame();
        }
    }

    /**
     * Example: with all five frames on the ready queue, the oldest is recycled here and then taken
     * straight back off the free queue.
     */
    private Frame obtainFreeFrame() throws InterruptedException {
        if (freeFrames.isEmpty()) {
            Log.d(AppConstants.logTag, "get free frames");
            // The read lock inside takeReadyFrame is granted because the same thread already holds
            // the write lock.
            Frame ready = takeReadyFrame();
            if (ready == null) return null;
            recycleFrame(ready);
        }
        return  freeFrames.take();
    }

    /**
     * Sets closed first so no new frames are encoded, then empties the ready queue. With
     * sendNotification a data-less frame of the given type is queued for a consumer to pick up;
     * otherwise the decoded frames are discarded instead.
     */
    public void shutdown(boolean sendNotification, Frame.FrameType frameType) throws InterruptedException {
        closed = true;
        flushReadyFrames();
        if (sendNotification) {
            readyFrames.put(new Frame(null, 0, 0, 0, 0, 0, frameType));
        } else {
            lock.readLock().lock();
            try {
                decodedFrames.clear();
            } finally{
                lock.readLock().unlock();
            }

        }
    }

    /**
     * Returns null at once when no decoded frame is waiting, rather than blocking.
     */
    public DecodedFrame  takeDecodedFrame() throws InterruptedException {
        lock.readLock().lock();
        try {
            return decodedFrames.poll();
        }finally {
            lock.readLock().unlock();
        }
    }

    public void recycleFrame(Frame frame) {
        try {
            freeFrames.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the newest five: when the queue is full the oldest is removed first, so offering a
     * sixth frame drops the first one.
     */
    public void offerDecodedFrame(DecodedFrame frame){
        try {
            if (decodedFrames.remainingCapacity() < 1) decodedFrames.take();
            decodedFrames.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrame(com.otaliastudios.cameraview.frame.Frame frame) {
        try {
            encodeFrame(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-blocking: returns null when no frame is ready; the caller holds the frame until it
     * passes it to recycleFrame.
     */
    public Frame takeReadyFrame() throws InterruptedException {
        lock.readLock().lock();
        try {
            return readyFrames.poll();
        }finally {
            lock.readLock().unlock();
        }

    }

}
