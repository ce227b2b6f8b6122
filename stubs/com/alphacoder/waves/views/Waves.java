// Stand-in for the Waves waveform library (not served by any registry): a minimal working waveform view.
// It decodes the audio with Debian's ffmpeg binary (the app's host here), draws one peak per 10 ms, and lets
// the user drag the selection markers, tap to seek, pan and zoom.
package com.alphacoder.waves.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Waves extends View {

    public enum MODE { MODE_TRIM, MODE_CUT }

    public interface WaveListener {
        void onStatusChanged(int progress);

        void onWaveReady();

        void onProcessingErrors(List<Throwable> errors);
    }

    public interface SeekbarListener {
        /** The view was tapped at this time. */
        void onPlayPositionChanged(long millis);

        /** A marker drag moves the start (called while dragging). */
        void onSelectionStartSet(long position);

        void onSelectionEndSet(long position);

        /** A marker drag ended. */
        void onSelectionStartChanged(long position);

        void onSelectionEndChanged(long position);

        /** A marker drag began. */
        void onPlayStopped(long millis);

        /** followPlayback reached the end of the audio. */
        void onPlaybackEnded(long millis);
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int MILLIS_PER_PEAK = 10;

    private final Paint paint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float touchSlop;
    private WaveListener waveListener;
    private SeekbarListener seekbarListener;
    private float[] peaks = new float[0];
    private volatile boolean ready;
    private volatile Process decoder;
    private long duration;
    private long selectionStart;
    private long selectionEnd;
    private long playPosition;
    private MODE mode = MODE.MODE_TRIM;
    private int zoom = 1;
    private long viewStart;
    private int dragged;   // 0 none, 1 start marker, 2 end marker
    private float lastX;
    private boolean moved;

    public Waves(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 16 * getResources().getDisplayMetrics().density;
    }

    public void setWaveListener(WaveListener waveListener) {
        this.waveListener = waveListener;
    }

    public void setSeekbarListener(SeekbarListener seekbarListener) {
        this.seekbarListener = seekbarListener;
    }

    /**
     * Decodes the file on the calling (background) thread; progress, readiness and decoder errors go to the
     * WaveListener on the main thread. Returns early when cancel() is called.
     */
    public void setSampleFrom(File file) throws IOException, InterruptedException {
        ready = false;
        long expected = probeMillis(file);
        decoder = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(),
                "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", "-").start();
        InputStream in = decoder.getInputStream();
        byte[] block = new byte[SAMPLE_RATE / 1000 * MILLIS_PER_PEAK * 2];
        float[] found = new float[1024];
        int count = 0;
        int lastProgress = -1;
        int read;
        while ((read = in.readNBytes(block, 0, block.length)) > 0) {
            int peak = 0;
            for (int i = 0; i + 1 < read; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((block[i] & 0xff) | (block[i + 1] << 8))));
            }
            if (count == found.length) {
                found = Arrays.copyOf(found, count * 2);
            }
            found[count++] = peak / 32768f;
            int progress = expected > 0 ? (int) Math.min(100, count * MILLIS_PER_PEAK * 100L / expected) : 0;
            if (progress != lastProgress) {
                lastProgress = progress;
                mainHandler.post(() -> waveListener.onStatusChanged(progress));
            }
        }
        Process finished = decoder;
        if (finished == null) {
            return;
        }
        String errors = new String(finished.getErrorStream().readAllBytes()).trim();
        if (finished.waitFor() != 0 || count == 0) {
            Throwable error = new IOException("Could not decode " + file + ": " + errors);
            mainHandler.post(() -> waveListener.onProcessingErrors(Collections.singletonList(error)));
            return;
        }
        float[] result = Arrays.copyOf(found, count);
        mainHandler.post(() -> {
            peaks = result;
            duration = (long) result.length * MILLIS_PER_PEAK;
            ready = true;
            invalidate();
            waveListener.onWaveReady();
        });
    }

    private static long probeMillis(File file) throws IOException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        try {
            return (long) (Double.parseDouble(out) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stops a running setSampleFrom. */
    public void cancel() {
        Process running = decoder;
        decoder = null;
        if (running != null) {
            running.destroy();
        }
    }

    public boolean isWaveformReady() {
        return ready;
    }

    public long getDuration() {
        return duration;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        invalidate();
    }

    public void setSelectionStart(long millis) {
        selectionStart = millis;
        invalidate();
    }

    public void setSelectionEnd(long millis) {
        selectionEnd = millis;
        invalidate();
    }

    public void setPlayPosition(long millis) {
        playPosition = millis;
        invalidate();
    }

    /** Moves the play cursor during playback, scrolling a zoomed view to keep it visible. */
    public void followPlayback(long millis) {
        playPosition = millis;
        if (millis < viewStart || millis > viewStart + span()) {
            scrollTo(millis);
        }
        invalidate();
        if (millis >= duration) {
            seekbarListener.onPlaybackEnded(millis);
        }
    }

    public void zoomIn() {
        zoom = Math.min(zoom * 2, 64);
        scrollTo(playPosition - span() / 2);
    }

    public void zoomOut() {
        zoom = Math.max(zoom / 2, 1);
        scrollTo(playPosition - span() / 2);
    }

    private long span() {
        return Math.max(duration / zoom, 1);
    }

    private void scrollTo(long millis) {
        viewStart = Math.max(0, Math.min(millis, duration - span()));
        invalidate();
    }

    private float xOf(long millis) {
        return (millis - viewStart) * getWidth() / (float) span();
    }

    private long millisAt(float x) {
        long millis = viewStart + (long) (x * span() / getWidth());
        return Math.max(0, Math.min(millis, duration));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready) {
            return;
        }
        float mid = getHeight() / 2f;
        int kept = Color.rgb(0x21, 0x96, 0xF3);
        int removed = Color.GRAY;
        paint.setStrokeWidth(1);
        for (int x = 0; x < getWidth(); x++) {
            long millis = millisAt(x);
            int index = (int) Math.min(millis / MILLIS_PER_PEAK, peaks.length - 1);
            boolean selected = millis >= selectionStart && millis <= selectionEnd;
            paint.setColor(selected == (mode == MODE.MODE_TRIM) ? kept : removed);
            float half = Math.max(1, peaks[index] * mid);
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawLine(xOf(selectionStart), 0, xOf(selectionStart), getHeight(), paint);
        canvas.drawLine(xOf(selectionEnd), 0, xOf(selectionEnd), getHeight(), paint);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(playPosition), 0, xOf(playPosition), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - xOf(selectionStart));
                float toEnd = Math.abs(x - xOf(selectionEnd));
                if (Math.min(toStart, toEnd) > touchSlop) {
                    dragged = 0;
                } else {
                    dragged = toStart < toEnd ? 1 : 2;
                    seekbarListener.onPlayStopped(playPosition);
                }
                lastX = x;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == 1) {
                    selectionStart = Math.min(millisAt(x), selectionEnd);
                    seekbarListener.onSelectionStartSet(selectionStart);
                } else if (dragged == 2) {
                    selectionEnd = Math.max(millisAt(x), selectionStart);
                    seekbarListener.onSelectionEndSet(selectionEnd);
                } else if (moved || Math.abs(x - lastX) > touchSlop) {
                    moved = true;
                    scrollTo(viewStart - (long) ((x - lastX) * span() / getWidth()));
                    lastX = x;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged == 1) {
                    seekbarListener.onSelectionStartChanged(selectionStart);
                } else if (dragged == 2) {
                    seekbarListener.onSelectionEndChanged(selectionEnd);
                } else if (!moved) {
                    seekbarListener.onPlayPositionChanged(millisAt(x));
                }
                dragged = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
