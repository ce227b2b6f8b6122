package app.media.source;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener for events reported by {@link MediaSource}.
 */
public interface MediaSourceEventListener {

    /**
     * Called when a load error occurs.
     *
     * @param windowIndex          The window index in the timeline this media period belongs to.
     * @param mediaPeriodId        The {@link MediaSource.MediaPeriodId} in the media source to which the load event belongs to.
     *                             May be null if the load event isn't associated with a period yet.
     * @param loadEventInfo        The {@link LoadEventInfo} defining the load event.
     * @param mediaLoadData        The {@link MediaLoadData} defining the data being loaded.
     * @param error                The error that caused the load to be canceled.
     * @param wasCanceled          Whether the load was canceled as a result of {@code error}.
     */
    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                     LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                     IOException error, boolean wasCanceled);

    /**
     * Called when a downstream format change occurs in the associated media source.
     *
     * @param windowIndex          The timeline window index.
     * @param mediaPeriodId        The {@link MediaSource.MediaPeriodId} associated with this event.
     * @param mediaLoadData        The {@link MediaLoadData} defining the format change.
     */
    void onDownstreamFormatChanged(
            int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    /**
     * Called when a media source starts loading data.
     *
     * @param windowIndex          The window index in the timeline this media period belongs to.
     * @param mediaPeriodId        The {@link MediaSource.MediaPeriodId} in the media source to which the load event belongs to.
     *                             May be null if the load event isn't associated with a period yet.
     * @param loadEventInfo        The {@link LoadEventInfo} defining the load event.
     * @param mediaLoadData        The {@link MediaLoadData} defining the data being loaded.
     */
    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                       LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    /**
     * Called when a media source finishes loading data.
     *
     * @param windowIndex          The window index in the timeline this media period belongs to.
     * @param mediaPeriodId        The {@link MediaSource.MediaPeriodId} in the media source to which the load event belongs to.
     *                             May be null if the load event isn't associated with a period yet.
     * @param loadEventInfo        The {@link LoadEventInfo} defining the load event.
     * @param mediaLoadData        The {@link MediaLoadData} defining the data being loaded.
     */
    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                         LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    /**
     * Called when a media source is canceled before data finishes being loaded.
     *
     * @param windowIndex          The window index in the timeline this media period belongs to.
     * @param mediaPeriodId        The {@link MediaSource.MediaPeriodId} in the media source to which the load event belongs to.
     *                             May be null if the load event isn't associated with a period yet.
     * @param loadEventInfo        The {@link LoadEventInfo} defining the load event.
     * @param mediaLoadData        The {@link MediaLoadData} defining the data being loaded.
     */
    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    /** Dispatches events to {@link MediaSourceEventListener MediaSourceEventListeners}. */
    class EventDispatcher {

        /** The {@link MediaSourceEventListener MediaSourceListeners} to which events are dispatched. */
        private final CopyOnWriteArrayList<ListenerHolder> listeners;

        /** The timeline window index reported with the events. */
        public final int windowIndex;
        /** The {@link MediaSource.MediaPeriodId} reported with the events. */
        public final MediaSource.MediaPeriodId mediaPeriodId;

        /**
         * Added to every media time this view reports, in milliseconds. The unset marker is never
         * shifted.
         */
        private final long mediaTimeOffsetMs;

        /** Creates an event dispatcher. */
        public EventDispatcher() {
            // The root dispatcher starts with no listeners, window 0, no period and a zero offset,
            // so its times are only converted, never shifted.
            this(/* listeners= */ new CopyOnWriteArrayList<>(),
                    /* windowIndex= */ 0,
                    /* mediaPeriodId= */ null,
                    /* mediaTimeOffsetMs= */ 0);
        }

        /**
         * Keeps the listener list by reference rather than copying it. Every view made from one
         * dispatcher works on the same list.
         */
        private EventDispatcher(
                CopyOnWriteArrayList<ListenerHolder> listeners,
                int windowIndex,
                MediaSource.MediaPeriodId mediaPeriodId,
                long mediaTimeOffsetMs) {
            this.listeners = listeners;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
            this.mediaTimeOffsetMs = mediaTimeOffsetMs;
        }

        /**
         * Creates a view of the event dispatcher with pre-configured parameters.
         *
         * @param windowIndex The timeline window index to be reported with the events.
         * @param mediaPeriodId The {@link MediaSource.MediaPeriodId} to be reported with the events.
         * @param mediaTimeOffsetMs The offset to be added to all media times, in milliseconds.
         * @return A view of the event dispatcher with the pre-configured parameters.
         */
        public EventDispatcher withParameters(
                int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, long mediaTimeOffsetMs) {
            // The returned view shares this dispatcher's listener list, so a listener added or
            // removed through either is seen by both. Only window index, period and offset differ
            // between views.
            return new EventDispatcher(listeners, windowIndex, mediaPeriodId, mediaTimeOffsetMs);
        }

        /**
         * Adds a listener to the event dispatcher.
         *
         * @param handler A handler on the which listener events will be posted.
         * @param eventListener The listener to be added.
         */
        public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
            Assertions.checkNotNull(handler);
            Assertions.checkNotNull(eventListener);
            // Adding the same listener twice creates two holders, and each event is then
            // dispatched to it twice.
            listeners.add(new ListenerHolder(handler, eventListener));
        }

        /**
         * Removes a listener from the event dispatcher.
         *
         * @param eventListener The listener to be removed.
         */
        public void removeEventListener(MediaSourceEventListener eventListener) {
            // Removing inside the loop is allowed because a CopyOnWriteArrayList iterator walks a
            // snapshot and never throws ConcurrentModificationException. Matching is by reference,
            // so every holder of that listener is removed whatever its handler. A listener that
            // was never added is ignored.
            for (ListenerHolder listenerHolder : listeners) {
                if (listenerHolder.listener == eventListener)
                    listeners.remove(listenerHolder);
            }
        }

        public void downstreamFormatChanged(
                int trackType,
                Format trackFormat,
                int trackSelectionReason,
                Object trackSelectionData,
                long mediaTimeMs) {
            // Only the start time is shifted by this view's offset. The end time is always left
            // unset.
            MediaLoadData mediaLoadData =
                    new MediaLoadData(
                            /* dataType= */ 1,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaTimeMs),
                            /* unset time */ -9223372036854775807L);
            dispatchDownstreamFormatChanged(mediaLoadData);
        }

        public void dispatchDownstreamFormatChanged(final MediaLoadData mediaLoadData) {
            // The listener is read into a local before the callback is built, so the lambda
            // captures the listener and not the holder. windowIndex and mediaPeriodId are final
            // fields of this view, so every callback reports this view's values.
            for (ListenerHolder listenerHolder : listeners) {
                final MediaSourceEventListener listener = listenerHolder.listener;
                Util.postOrRun(
                        listenerHolder.handler,
                        () -> listener.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData));
            }
        }

        /**
         * Both endpoints are shifted by this view's offset. An endpoint that is unset after
         * conversion stays unset.
         */
        public void loadStarted(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                Format trackFormat,
                int trackSelectionReason,
                Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            MediaLoadData mediaLoadData =
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs));
            dispatchLoadStarted(loadEventInfo, mediaLoadData);
        }

        /**
         * Unlike loadStarted, the dispatch variants apply no offset, so the times inside
         * mediaLoadData reach listeners exactly as given.
         */
        public void dispatchLoadStarted(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
            for (ListenerHolder listenerHolder : listeners) {
                final MediaSourceEventListener listener = listenerHolder.listener;
                Util.postOrRun(
                        listenerHolder.handler,
                        () -> listener.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
            }
        }

        public void loadCompleted(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                Format trackFormat,
                int trackSelectionReason,
                Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            MediaLoadData mediaLoadData =
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs));
            dispatchLoadCompleted(loadEventInfo, mediaLoadData);
        }

        public void dispatchLoadCompleted(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
            for (ListenerHolder listenerHolder : listeners) {
                final MediaSourceEventListener listener = listenerHolder.listener;
                Util.postOrRun(
                        listenerHolder.handler,
                        () -> listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
            }
        }

        public void loadCanceled(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                Format trackFormat,
                int trackSelectionReason,
                Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs) {
            MediaLoadData mediaLoadData =
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs));
            dispatchLoadCanceled(loadEventInfo, mediaLoadData);
        }

        public void dispatchLoadCanceled(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
            for (ListenerHolder listenerHolder : listeners) {
                final MediaSourceEventListener listener = listenerHolder.listener;
                Util.postOrRun(
                        listenerHolder.handler,
                        () -> listener.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
            }
        }

        /**
         * error and wasCanceled are passed through unchanged, and times are adjusted as in the
         * other load events.
         */
        public void loadError(
                LoadEventInfo loadEventInfo,
                int dataType,
                int trackType,
                Format trackFormat,
                int trackSelectionReason,
                Object trackSelectionData,
                long mediaStartTimeMs,
                long mediaEndTimeMs,
                IOException error,
                boolean wasCanceled) {
            MediaLoadData mediaLoadData =
                    new MediaLoadData(
                            dataType,
                            trackType,
                            trackFormat,
                            trackSelectionReason,
                            trackSelectionData,
                            adjustMediaTime(mediaStartTimeMs),
                            adjustMediaTime(mediaEndTimeMs));
            dispatchLoadError(loadEventInfo, mediaLoadData, error, wasCanceled);
        }

        public void dispatchLoadError(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData,
                                      final IOException error, final boolean wasCanceled) {
            for (ListenerHolder listenerHolder : listeners) {
                final MediaSourceEventListener listener = listenerHolder.listener;
                Util.postOrRun(
                        listenerHolder.handler,
                        () ->
                                listener.onLoadError(
                                        windowIndex,
                                        mediaPeriodId,
                                        loadEventInfo,
                                        mediaLoadData,
                                        error,
                                        wasCanceled));
            }
        }

        // -9223372036854775807L marks an unset time and is passed through unchanged
        private long adjustMediaTime(long mediaTimeMs) {
            // The marker test is made on the converted value, so only a value that is still the
            // marker after TimeUtil.toMillis passes through unshifted. Any other value gets the
            // offset added: an offset of 5000 and a converted time of 1200 give 6200.
            long mediaTime = Util.usToMs(mediaTimeMs);
            return mediaTime == -9223372036854775807L ? -9223372036854775807L : mediaTimeOffsetMs + mediaTime;
        }

        /**
         * Pairs a listener with the handler used for its events. Removal matches on the listener
         * alone.
         */
        private static final class ListenerHolder {

            public Handler handler;
            public MediaSourceEventListener listener;

            public ListenerHolder(Handler handler, MediaSourceEventListener listener) {
                this.handler = handler;
                this.listener = listener;
            }
        }
    }
}
