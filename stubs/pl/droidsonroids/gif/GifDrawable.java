/* Stand-in for the android-gif-drawable library's GifDrawable (not served here): decodes a GIF
 * in Java (colour tables, frame delays, NETSCAPE loop count, LZW image data) into frames and
 * plays them on the main looper at the file's delays, telling listeners when each loop ends. */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of the GIF up front into full-screen ARGB bitmaps kept in memory, then steps
 * through them with delayed posts on the main looper. The library instead decodes frames on demand
 * in native code into a single buffer. Listeners hear of each finished loop after its last frame,
 * and playback stops once loopCount loops have run, with 0 meaning endless.
 */
public class GifDrawable extends Drawable {

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width;
    private int height;
    private int loopCount = 1;
    private int currentFrame;
    private int loop;
    private boolean running;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (currentFrame < frames.size() - 1) {
                currentFrame++;
                invalidateSelf();
                scheduleNextFrame();
                return;
            }
            int finishedLoop = loop++;
            if (loopCount != 0 && loop >= loopCount) {
                running = false;
            }
            for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
                listener.onAnimationCompleted(finishedLoop);
            }
            if (running) {
                currentFrame = 0;
                invalidateSelf();
                scheduleNextFrame();
            }
        }
    };

    /** Decodes the GIF file's bytes and starts playing. */
    public GifDrawable(byte[] bytes) {
        // Unlike the library's byte[] constructor, which throws IOException for data that is not a
        // valid GIF, this one declares no exception and does not check the data before parsing it.
        new Decoder(bytes).decode();
        start();
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (running || frames.isEmpty()) {
            return;
        }
        if (loopCount != 0 && loop >= loopCount) {
            loop = 0;
            currentFrame = 0;
        }
        running = true;
        scheduleNextFrame();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(advance);
    }

    private void scheduleNextFrame() {
        handler.postDelayed(advance, delays.get(currentFrame));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!frames.isEmpty()) {
            canvas.drawBitmap(frames.get(currentFrame), null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Reads the GIF blocks in order, composing each image onto the logical screen. */
    private class Decoder {
        private final byte[] data;
        private int pos;
        private int[] globalColors;
        private int[] screen;
        private int delay = 10;
        private int disposal;
        private int transparentIndex = -1;

        Decoder(byte[] data) {
            this.data = data;
        }

        void decode() {
            pos = 6; // "GIF87a" or "GIF89a"
            width = readShort();
            height = readShort();
            int packed = readByte();
            pos += 2; // background colour index, pixel aspect ratio
            if ((packed & 0x80) != 0) {
                globalColors = readColorTable(2 << (packed & 7));
            }
            screen = new int[width * height];
            while (pos < data.length) {
                int block = readByte();
                if (block == 0x2C) {
                    readImage();
                } else if (block == 0x21) {
                    readExtension();
                } else {
                    break; // 0x3B trailer
                }
            }
        }

        private void readExtension() {
            int label = readByte();
            if (label == 0xF9) {
                pos++; // block size 4
                int packed = readByte();
                disposal = (packed >> 2) & 7;
                delay = readShort();
                transparentIndex = readByte();
                if ((packed & 1) == 0) {
                    transparentIndex = -1;
                }
            } else if (label == 0xFF && data[pos] == 11
                    && new String(data, pos + 1, 11).equals("NETSCAPE2.0")) {
                pos += 12;
                if (data[pos] == 3 && data[pos + 1] == 1) {
                    loopCount = (data[pos + 2] & 0xff) | (data[pos + 3] & 0xff) << 8;
                }
            }
            skipSubBlocks();
        }

        private void readImage() {
            int x = readShort();
            int y = readShort();
            int w = readShort();
            int h = readShort();
            int packed = readByte();
            int[] colors = globalColors;
            if ((packed & 0x80) != 0) {
                colors = readColorTable(2 << (packed & 7));
            }
            boolean interlaced = (packed & 0x40) != 0;
            int minCodeSize = readByte();
            byte[] indices = decodeLzw(readSubBlocks(), minCodeSize, w * h);

            int[] before = disposal == 3 ? screen.clone() : null;
            for (int row = 0; row < h; row++) {
                int line = interlaced ? interlacedLine(row, h) : row;
                for (int col = 0; col < w; col++) {
                    int index = indices[row * w + col] & 0xff;
                    int sx = x + col;
                    int sy = y + line;
                    if (index != transparentIndex && sx < width && sy < height) {
                        screen[sy * width + sx] = colors[index];
                    }
                }
            }
            frames.add(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888));
            delays.add((delay < 2 ? 10 : delay) * 10);

            if (disposal == 2) {
                for (int sy = y; sy < Math.min(y + h, height); sy++) {
                    for (int sx = x; sx < Math.min(x + w, width); sx++) {
                        screen[sy * width + sx] = 0;
                    }
                }
            } else if (before != null) {
                screen = before;
            }
            delay = 10;
            disposal = 0;
            transparentIndex = -1;
        }

        /** Maps the n-th stored row of an interlaced image to its row in the picture. */
        private int interlacedLine(int n, int h) {
            int[] starts = {0, 4, 2, 1};
            int[] steps = {8, 8, 4, 2};
            for (int pass = 0; pass < 4; pass++) {
                int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
                if (n < rows) {
                    return starts[pass] + n * steps[pass];
                }
                n -= rows;
            }
            return n;
        }

        private int[] readColorTable(int count) {
            int[] colors = new int[256];
            for (int i = 0; i < count; i++) {
                colors[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
            }
            return colors;
        }

        private byte[] readSubBlocks() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size;
            while ((size = readByte()) > 0) {
                out.write(data, pos, size);
                pos += size;
            }
            return out.toByteArray();
        }

        private void skipSubBlocks() {
            int size;
            while ((size = readByte()) > 0) {
                pos += size;
            }
        }

        private int readByte() {
            return data[pos++] & 0xff;
        }

        private int readShort() {
            return readByte() | readByte() << 8;
        }
    }

    /** Expands GIF LZW data into colour indices (variable code size, clear and end codes). */
    static byte[] decodeLzw(byte[] data, int minCodeSize, int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int old = -1;
        byte first = 0;
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int out = 0;
        while (out < pixelCount) {
            while (bits < codeSize && pos < data.length) {
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                first = suffix[code];
                pixels[out++] = first;
                old = code;
                continue;
            }
            int top = 0;
            int current = code;
            if (code >= next) {
                stack[top++] = first;
                current = old;
            }
            while (current >= clear) {
                stack[top++] = suffix[current];
                current = prefix[current];
            }
            first = suffix[current];
            stack[top++] = first;
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = first;
                next++;
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = code;
            while (top > 0 && out < pixelCount) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }
}
