/*
 * A trim view that paints a strip of video frames, or a dark placeholder, between two handle-width
 * margins, dims the parts outside the kept range, and draws orange handles, a range outline and a
 * white position line. setVideoPath runs a worker thread that pulls frames with
 * MediaMetadataRetriever and posts them to the UI thread. There, a check against the current
 * loader drops results from loads that were replaced; release interrupts and clears. On
 * ACTION_DOWN a touch picks the left handle, the right handle or the position line, and moveTo
 * then clamps each new value and reports it to the Delegate until the finger lifts.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Trim bar over a strip of video frames: a left and a right handle choose the kept range and a line
 * shows the playback position. Progress values are fractions of the track (0..1); the playback
 * position dragged by the user is reported in percent (0..100).
 */
public class RangeSeekBar2 extends View {

    /**
     * Callbacks run from onTouchEvent and moveTo; the left and right values arrive as fractions
     * 0..1, unlike the percent sent to onProgressChanged.
     */
    public interface Delegate {
        /**
         * The user moved the playback position, in percent.
         */
        void onProgressChanged(float progress);

        /**
         * Called once per accepted ACTION_DOWN, before that down's change callback.
         */
        void onTrackingStarted();

        /**
         * Called on ACTION_UP or ACTION_CANCEL whatever was dragged, and before onTrackingEnded.
         */
        void onTrackingStopped();

        /**
         * Receives the clamped right value on each down and move while the right handle is held.
         */
        void onRightProgressChanged(float progress);

        /**
         * Receives the clamped left value on each down and move while the left handle is held.
         */
        void onLeftProgressChanged(float progress);

        /**
         * A handle was released; read the final range from getLeftProgress/getRightProgress.
         */
        void onTrackingEnded();
    }

    /**
     * Number of frames requested; a frame the retriever returns as null is skipped, so fewer may
     * be drawn and each then gets a wider slot.
     */
    private static final int FRAME_COUNT = 8;
    /**
     * States of the dragging field; NONE between gestures.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2, POSITION = 3;

    /**
     * One Paint serves every shape in onDraw, so each step sets style and color before drawing and
     * the order of those calls matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled only by the post from the loader thread, which replaces the whole list at once.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * Also the empty margin on each side of the track, so handles drawn just outside the range
     * still fit in the view at 0 and 1.
     */
    private final int handleWidth = ViewUtils.dp(12f);
    private Delegate delegate;
    /**
     * Fractions of the track; the setters store values as given and only drags clamp them.
     */
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private float currentProgress = 0f;
    /**
     * Smallest gap kept between left and right while dragging, as a fraction; the setters ignore
     * it.
     */
    private float minProgressDiff = 0f;
    private int dragging = NONE;
    /**
     * The thread of the current load; it also serves as a token so a finished older load can tell
     * it was replaced.
     */
    private Thread frameLoader;

    public RangeSeekBar2(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setMinProgressDiff(float minProgressDiff) {
        this.minProgressDiff = minProgressDiff;
    }

    /**
     * Adds this bar to the container, full width and the given height in pixels.
     */
    public void attachTo(FrameLayout container, int height) {
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /**
     * Stored as given, with no clamp against 0, 1 or the right value; onDraw and the hit test then
     * use it unchanged.
     */
    public void setProgressLeft(float progress) {
        leftProgress = progress;
        invalidate();
    }

    public void setProgressRight(float progress) {
        rightProgress = progress;
        invalidate();
    }

    public void setLeftRightProgress(float left, float right) {
        leftProgress = left;
        rightProgress = right;
        invalidate();
    }

    /**
     * The range in percent, e.g. 25 and 75.
     */
    public void setRange(float startPercent, float endPercent) {
        // Percent becomes a fraction: 25 and 75 give 0.25 and 0.75.
        setLeftRightProgress(startPercent / 100f, endPercent / 100f);
    }

    /**
     * Takes a fraction, not the percent reported for drags, and is not clamped to the kept range.
     */
    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    /**
     * Loads evenly spaced frames of the video on a worker thread and draws them behind the handles.
     */
    public void setVideoPath(Uri uri) {
        // Cancels any earlier load and drops its frames first, so the placeholder shows until the
        // new frames arrive.
        release();
        // Read on the UI thread and captured for the worker.
        Context context = getContext();
        frameLoader = new Thread(() -> {
            List<Bitmap> loaded = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Any failure while reading keeps the frames gathered so far; release has its own
            // catch so it cannot throw out of the thread.
            try {
                retriever.setDataSource(context, uri);
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata is milliseconds and getFrameAtTime takes microseconds, hence times
                // 1000; missing metadata gives 0, so every request asks for the first frame.
                long durationUs = durationText == null ? 0 : Long.parseLong(durationText) * 1000;
                // Stops early once release or a new setVideoPath interrupts this thread.
                for (int i = 0; i < FRAME_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                    // Frame i sits at i/8 of the duration: for 10 s that is 0, 1.25 s, ... 8.75 s,
                    // so no frame comes from the very end.
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                    if (frame != null) loaded.add(frame);
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // An interrupted load posts nothing, so a released bar stays empty.
            if (Thread.currentThread().isInterrupted()) return;
            // Kept so the UI thread can compare it with frameLoader.
            Thread self = Thread.currentThread();
            post(() -> {
                // A later setVideoPath or release has replaced frameLoader, so these frames are
                // stale and dropped.
                if (frameLoader != self) return;
                // Swapped on the UI thread, where onDraw also runs, so a draw sees either the old
                // list or the new one.
                frames.clear();
                frames.addAll(loaded);
                invalidate();
            });
        });
        frameLoader.start();
    }

    /**
     * Stops loading frames and drops the loaded ones.
     */
    public void release() {
        // Interrupting only asks the loader to stop; setting the field to null also makes anything
        // it still posts fail the identity check.
        if (frameLoader != null) frameLoader.interrupt();
        frameLoader = null;
        frames.clear();
        invalidate();
    }

    private float trackLeft() {
        return handleWidth;
    }

    private float trackWidth() {
        // The floor of 1 keeps toProgress from dividing by zero before layout or on a view
        // narrower than two handles.
        return Math.max(1, getWidth() - 2 * handleWidth);
    }

    /**
     * With width 300 px and handles 36 px the track spans 36..264 px, so 0.5 maps to 36 + 0.5 ×
     * 228 = 150.
     */
    private float toX(float progress) {
        return trackLeft() + progress * trackWidth();
    }

    private float toProgress(float x) {
        // Clamped to 0..1, so a touch in either margin gives the nearest end.
        return Math.max(0f, Math.min(1f, (x - trackLeft()) / trackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = 0;
        float bottom = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // Without frames a dark rectangle fills the track.
        if (frames.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(trackLeft(), top, trackLeft() + trackWidth(), bottom, paint);
        } else {
            // Each frame is stretched to fill an equal slot; its aspect ratio is not kept.
            float frameWidth = trackWidth() / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                RectF dst = new RectF(trackLeft() + i * frameWidth, top, trackLeft() + (i + 1) * frameWidth, bottom);
                canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), dst, paint);
            }
        }
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        // Translucent black dims the trimmed-off parts on both sides of the range.
        paint.setColor(0x99000000);
        canvas.drawRect(trackLeft(), top, left, bottom, paint);
        canvas.drawRect(right, top, trackLeft() + trackWidth(), bottom, paint);

        paint.setColor(0xFFE37514);
        // The left handle is drawn just left of its x and the right one just right of its x, so
        // neither covers the kept frames.
        canvas.drawRect(left - handleWidth, top, left, bottom, paint);
        canvas.drawRect(right, top, right + handleWidth, bottom, paint);
        // The outline is a 2 dp stroke around the kept range, inset by 1 px at top and bottom.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dp(2f));
        canvas.drawRect(left, top + 1, right, bottom - 1, paint);

        // Style goes back to FILL for the 2 dp position bar centred on the current x.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float position = toX(currentProgress);
        canvas.drawRect(position - ViewUtils.dp(1f), top, position + ViewUtils.dp(1f), bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Used by DOWN and MOVE; already clamped to 0..1.
        float progress = toProgress(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // A handle's hit zone is its centre plus or minus one handle width, twice as wide
                // as the handle itself; the left handle is tested first, so it wins where the
                // zones overlap on a narrow range. Touches between the handles drag the position
                // line, and any other touch returns false so the gesture is not tracked.
                if (Math.abs(x - (toX(leftProgress) - handleWidth / 2f)) <= handleWidth) dragging = LEFT;
                else if (Math.abs(x - (toX(rightProgress) + handleWidth / 2f)) <= handleWidth) dragging = RIGHT;
                else if (progress >= leftProgress && progress <= rightProgress) dragging = POSITION;
                else return false;
                // Keeps a parent from taking the gesture over, for example as a scroll, while
                // dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (delegate != null) delegate.onTrackingStarted();
                // The down itself moves the chosen target to the touch point, so a handle jumps
                // under the finger.
                moveTo(progress);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before the reset so the delegate can tell what was let go; onTrackingEnded
                // fires only after handle drags, not after position drags.
                int released = dragging;
                dragging = NONE;
                if (delegate != null) {
                    delegate.onTrackingStopped();
                    if (released == LEFT || released == RIGHT) delegate.onTrackingEnded();
                }
                return true;
        }
        return false;
    }

    /**
     * Each handle is clamped against the other plus the gap first and against the track end
     * second, e.g. left: p 0.5, right 0.6, gap 0.2 gives min(0.5, 0.4) = 0.4, then max(0, 0.4) =
     * 0.4.
     */
    private void moveTo(float progress) {
        switch (dragging) {
            case LEFT:
                leftProgress = Math.min(progress, rightProgress - minProgressDiff);
                leftProgress = Math.max(0f, leftProgress);
                // Dragging a handle also moves the position line to it, so the preview follows the
                // edge being trimmed.
                currentProgress = leftProgress;
                if (delegate != null) delegate.onLeftProgressChanged(leftProgress);
                break;
            case RIGHT:
                rightProgress = Math.max(progress, leftProgress + minProgressDiff);
                rightProgress = Math.min(1f, rightProgress);
                currentProgress = rightProgress;
                if (delegate != null) delegate.onRightProgressChanged(rightProgress);
                break;
            case POSITION:
                // The position stays inside the kept range; the delegate gets it times 100, so
                // 0.42 becomes 42.
                currentProgress = Math.max(leftProgress, Math.min(rightProgress, progress));
                if (delegate != null) delegate.onProgressChanged(currentProgress * 100f);
                break;
        }
        invalidate();
    }
}
