/*
 * Records frames from the video player and turns them into an animated GIF. startGif opens a
 * temporary frames file and starts captureTask, which asks the player for a snapshot every
 * frequency ms. addFrame scales each snapshot to the size fixed by the first frame, maps every
 * pixel to a palette index and appends the bytes. stopGif closes that file, and writeGif then
 * streams the frames on a worker thread into a GIF89a file with a 256-entry global palette, an
 * endless-loop extension and one LZW-compressed image per frame. stopGif copies the recording
 * state before handing off, so a new recording may start while the previous file is still being
 * written.
 */
package com.media.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belnenex.browser.media.SdVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Records a GIF from the player: between startGif and stopGif a frame is taken every frequency
 * ms, scaled down and reduced to a fixed 252-colour palette, and kept in a temporary file in the
 * folder given to startGif; stopGif(file) then writes the frames as an animated GIF on a worker
 * thread, reporting each frame to process() and the end to result(). stopGif(null) cancels.
 */
public class SdGifCreateHelper {

    private final SdVideoPlayer player;
    private final GSYVideoGifSaveListener listener;
    /** Frame delay in ms; 0 means the capture interval. */
    private final int delay;
    /** Frames are divided by inSampleSize * scaleSize on each side. */
    private final int inSampleSize;
    private final int scaleSize;
    /** Capture interval in ms. */
    private final int frequency;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private File framesFile;
    private DataOutputStream framesOut;
    private int frameCount;
    private int width;
    private int height;

    private final Runnable captureTask = new Runnable() {
        @Override
        public void run() {
            // Ends the repeating capture once recording has stopped.
            if (framesOut == null) return;
            player.taskShotPic(new GSYVideoShotListener() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    addFrame(bitmap);
                }
            });
            // The next capture is scheduled without waiting for this snapshot, so frames are
            // requested at a fixed pace.
            handler.postDelayed(this, frequency);
        }
    };

    public SdGifCreateHelper(SdVideoPlayer player, GSYVideoGifSaveListener listener, int delay,
                             int inSampleSize, int scaleSize, int frequency) {
        this.player = player;
        this.listener = listener;
        this.delay = delay;
        this.inSampleSize = inSampleSize;
        this.scaleSize = scaleSize;
        this.frequency = frequency;
    }

    /** Starts taking frames; tempDir holds them until stopGif. Ignored while recording. */
    public void startGif(File tempDir) {
        // A non-null stream means a recording is already running.
        if (framesOut != null) return;
        try {
            if (!tempDir.exists()) tempDir.mkdirs();
            // The timestamp in the name keeps each recording's frames in a separate file.
            framesFile = new File(tempDir, ".gif_frames_" + System.currentTimeMillis());
            framesOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(framesFile)));
        } catch (IOException e) {
            framesOut = null;
            // If the folder cannot be made, FileOutputStream throws here too, so any failure ends
            // the attempt with a failed result and no capture.
            listener.result(false, null);
            return;
        }
        frameCount = 0;
        width = 0;
        height = 0;
        handler.post(captureTask);
    }

    /** Stops taking frames and writes them to file; a null file drops them. */
    public void stopGif(final File file) {
        // Removing the callback first stops further captures even when nothing is recording.
        handler.removeCallbacks(captureTask);
        if (framesOut == null) return;
        try {
            framesOut.close();
        } catch (IOException ignored) {
        }
        framesOut = null;
        final File frames = framesFile;
        // These copies let the worker thread use this recording's state while a new startGif
        // resets the fields.
        final int count = frameCount, w = width, h = height;
        if (file == null) {
            frames.delete();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // With no frames, no GIF is written and the result is false.
                    if (count > 0) {
                        writeGif(frames, count, w, h, file);
                        ok = true;
                    }
                } catch (IOException e) {
                    // A partly written GIF is deleted on error, and the frames file is deleted in
                    // every case.
                    file.delete();
                } finally {
                    frames.delete();
                }
                listener.result(ok, file);
            }
        }, "gif-create").start();
    }

    void addFrame(Bitmap bitmap) {
        if (framesOut == null) return;
        if (frameCount == 0) {
            // The first frame fixes the GIF size for the whole recording; for example, a 1280x720
            // snapshot with inSampleSize 2 and scaleSize 2 gives 320x180. Math.max keeps each side
            // at least 1, so every frame has pixels.
            width = Math.max(1, bitmap.getWidth() / (inSampleSize * scaleSize));
            height = Math.max(1, bitmap.getHeight() / (inSampleSize * scaleSize));
        }
        // Snapshots of any other size are scaled to the same size, so every frame in the file
        // takes exactly w*h bytes, which writeGif relies on when it reads them back.
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            // Each pixel becomes one byte holding its palette index.
            indexed[i] = (byte) paletteIndex(argb[i]);
        }
        try {
            framesOut.write(indexed);
            frameCount++;
        } catch (IOException e) {
            // A write failure cancels the recording, deletes its frames and reports failure.
            stopGif(null);
            listener.result(false, null);
        }
    }

    // region GIF writing

    /** 6 levels of red, 7 of green, 6 of blue. */
    static int paletteIndex(int argb) {
        // Each channel is rounded to the nearest of its levels: for red, (c*5+127)/255 gives 0 to
        // 5. For example, grey 128 gives red 767/255=3, green 895/255=3 and blue 3, so the index
        // is 3*42+3*6+3=147. The highest index is 5*42+6*6+5=251, so 252 entries are used.
        int r = ((argb >> 16) & 0xff) * 5 + 127;
        int g = ((argb >> 8) & 0xff) * 6 + 127;
        int b = (argb & 0xff) * 5 + 127;
        return (r / 255) * 42 + (g / 255) * 6 + (b / 255);
    }

    private void writeGif(File frames, int count, int w, int h, File file) throws IOException {
        // GIF delays are in hundredths of a second, so 100 ms gives 10, and anything under 20 ms
        // becomes 1.
        int delayCs = Math.max(1, (delay > 0 ? delay : frequency) / 10);
        byte[] pixels = new byte[w * h];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(frames)));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(out, w);
            writeShort(out, h);
            // The packed byte sets the global table flag, 8-bit colour resolution and a table size
            // of 2^(7+1)=256; the two zeros are the background index and the aspect ratio.
            out.write(0xF7); // global colour table of 256 entries
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                if (i < 252) {
                    // This is the inverse of paletteIndex: index 147 gives levels 3, 3, 3 and the
                    // colour 153, 127, 153. The four unused entries are black.
                    out.write((i / 42) * 255 / 5);
                    out.write((i / 6 % 7) * 255 / 6);
                    out.write((i % 6) * 255 / 5);
                } else {
                    out.write(0);
                    out.write(0);
                    out.write(0);
                }
            }
            // loop forever
            out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // A sub-block of 3 bytes holds id 1 and a loop count of 0, which means repeat forever,
            // followed by the terminator.
            out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
            for (int f = 0; f < count; f++) {
                // readFully throws if the file holds fewer than count frames, which ends the write
                // with an error.
                in.readFully(pixels);
                // The graphic control extension sets no disposal and no transparency; after the
                // delay come the transparent index 0 and the terminator.
                out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
                writeShort(out, delayCs);
                out.write(0);
                out.write(0);
                // The image descriptor places the frame at 0,0 over the whole canvas with no local
                // colour table, followed by an LZW minimum code size of 8.
                out.write(0x2C);
                writeShort(out, 0);
                writeShort(out, 0);
                writeShort(out, w);
                writeShort(out, h);
                out.write(0);
                out.write(8);
                // A new encoder per frame restarts the code width and the dictionary for each
                // image.
                new LzwEncoder(out).encode(pixels);
                listener.process(f + 1, count);
            }
            // Writes the GIF trailer byte.
            out.write(0x3B);
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /** GIF LZW for 8-bit pixels, with the classic compress timing of code size growth and clears. */
    static class LzwEncoder {
        private static final int CLEAR = 256;
        private static final int EOI = 257;
        private static final int MAX_CODES = 4096;

        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        /**
         * The pending bits not yet written out as a byte, lowest first; bitCount says how many are
         * valid.
         */
        private int bits;
        private int bitCount;
        /**
         * nBits is the current code width, and maxCode is the largest code that width can hold.
         */
        private int nBits = 9;
        private int maxCode = 511;
        /**
         * The next free dictionary code after CLEAR (256) and EOI (257).
         */
        private int next = 258;
        private boolean clearFlag;

        LzwEncoder(OutputStream out) {
            this.out = out;
        }

        void encode(byte[] pixels) throws IOException {
            HashMap<Integer, Integer> table = new HashMap<>();
            output(CLEAR);
            // pixels must not be empty; addFrame makes every frame at least 1x1.
            int prefix = pixels[0] & 0xff;
            for (int i = 1; i < pixels.length; i++) {
                int k = pixels[i] & 0xff;
                // prefix is below 4096 and k below 256, so each (prefix, k) pair gets its own key.
                int key = (prefix << 8) | k;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                output(prefix);
                // Once all 4096 codes are used, a CLEAR is sent and the dictionary starts over.
                if (next < MAX_CODES) {
                    table.put(key, next++);
                } else {
                    table.clear();
                    next = 258;
                    // Setting clearFlag before output(CLEAR) sends CLEAR at the current width and
                    // drops the width to 9 right after it.
                    clearFlag = true;
                    output(CLEAR);
                }
                prefix = k;
            }
            output(prefix);
            output(EOI);
            // Flushes the last partial byte.
            if (bitCount > 0) addByte(bits & 0xff);
            flushBlock();
            // A zero-length block ends this image's data.
            out.write(0);
        }

        private void output(int code) throws IOException {
            // Codes are packed least significant bit first, as GIF requires; for example, CLEAR
            // (256) at 9 bits writes the byte 0x00 and leaves one bit pending with bitCount 1.
            bits |= code << bitCount;
            bitCount += nBits;
            while (bitCount >= 8) {
                addByte(bits & 0xff);
                bits >>= 8;
                bitCount -= 8;
            }
            if (clearFlag) {
                nBits = 9;
                maxCode = 511;
                clearFlag = false;
            } else if (next > maxCode) {
                nBits++;
                maxCode = nBits == 12 ? MAX_CODES : (1 << nBits) - 1;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockSize++] = (byte) b;
            // GIF data sub-blocks hold at most 255 bytes, each preceded by its length.
            if (blockSize == 255) flushBlock();
        }

        private void flushBlock() throws IOException {
            if (blockSize == 0) return;
            out.write(blockSize);
            out.write(block, 0, blockSize);
            blockSize = 0;
        }
    }
    // endregion
}
