/*
 * Transcodes one input video into an MP4 or WebM file with LiTr's MediaTransformer, re-encoding
 * each video and audio track to configured formats. The nested VideoConverterBuilder extends the
 * class itself, so its setters write straight into the converter's fields, and build() only
 * creates the transformer and returns the same object. start() opens the input as a media source
 * and a muxer target, and lists the tracks through extractTrackInfo. It turns each track into a
 * TrackTransform whose target format comes from createMediaFormat, then hands the jobs to the
 * transformer under a fresh request id. cancel() uses that id, so it has effect only after
 * start().
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import com.google.gson.annotations.SerializedName;
import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TrackTransform;
import com.linkedin.android.litr.TransformationListener;
import com.linkedin.android.litr.codec.MediaCodecDecoder;
import com.linkedin.android.litr.codec.MediaCodecEncoder;
import com.linkedin.android.litr.io.MediaExtractorMediaSource;
import com.linkedin.android.litr.io.MediaMuxerMediaTarget;
import com.linkedin.android.litr.io.MediaRange;
import com.linkedin.android.litr.io.MediaSource;
import com.linkedin.android.litr.render.GlVideoRenderer;
import com.linkedin.android.litr.utils.TranscoderUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * This only tells lint that the code assumes API 18, the level that introduced MediaMuxer; it adds
 * no runtime check.
 */
@TargetApi(18)
public class VideoConverter
{
    @SerializedName("Tag")
    static final String TAG = "VideoConverterWithMedia";
    @SerializedName("outputFps")
    double outputFps;
    @SerializedName("originalFps")
    double originalFps;
    @SerializedName("transformer")
    MediaTransformer transformer;
    @SerializedName("listener")
    TransformationListener listener;
    /**
     * start() assigns a new value on each call, and cancel() stays a no-op while this is null.
     */
    @SerializedName("requestId")
    String requestId;
    @SerializedName("context")
    Context context;
    /**
     * In start() a set output URI takes precedence over outputFilePath.
     */
    @SerializedName("outputFileUri")
    String outputFileUri;
    @SerializedName("outputFilePath")
    String outputFilePath;
    @SerializedName("inputFileUri")
    String inputFileUri;
    @SerializedName("outputFormat")
    String outputFormat;
    @SerializedName("outputVideoMimeType")
    String outputVideoMimeType;
    /**
     * A value of -1 means unset: createVideoFormat then leaves KEY_PROFILE, or KEY_LEVEL, out of
     * the format.
     */
    @SerializedName("outputVideoProfile")
    int outputVideoProfile;
    @SerializedName("outputVideoLevel")
    int outputVideoLevel;
    @SerializedName("outputVideoBitRate")
    int outputVideoBitRate;
    @SerializedName("outputVideoColorFormat")
    int outputVideoColorFormat;
    @SerializedName("outputAudioMimeType")
    String outputAudioMimeType;
    @SerializedName("outputAudioBitRate")
    int outputAudioBitRate;
    @SerializedName("outputAudioAacProfile")
    int outputAudioAacProfile;
    @SerializedName("outputAudioSampleRateHz")
    int outputAudioSampleRateHz;
    /**
     * This is configured, not measured: it goes into both output formats' KEY_DURATION and is
     * copied into SourceMedia.duration.
     */
    @SerializedName("duration")
    long duration;
    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;

    /**
     * Private, so instances come only through VideoConverterBuilder's super() call. The defaults
     * give AVC video at 2,097,152 bit/s and 1280x720, and HE-AAC audio at 131,072 bit/s, with no
     * AVC profile or level.
     */
    private VideoConverter()
    {
        this.outputVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        this.outputVideoProfile = -1;
        this.outputVideoLevel = -1;
        this.outputVideoBitRate = 2 * 1024 * 1024;
        // COLOR_FormatSurface means the encoder takes its frames from an input Surface, which
        // matches the GL renderer that start() attaches to video tracks.
        this.outputVideoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        this.outputAudioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        this.outputAudioBitRate = 128 * 1024;
        this.outputAudioAacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;
        this.outputAudioSampleRateHz = 44100;
        this.duration = 0L;
        this.width = 1280;
        this.height = 720;
    }

    /**
     * Channel count and sample rate are copied from the source track, while the MIME type and bit
     * rate come from the builder. If the source lacked either key, getIntValue's -1 is written as
     * is.
     */
    private MediaFormat createAudioFormat(AudioTrackFormat audioSource)
    {
        MediaFormat audioFormat = new MediaFormat();
        audioFormat.setString(MediaFormat.KEY_MIME, this.outputAudioMimeType);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioSource.channelCount);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioSource.samplingRate);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputAudioBitRate);
        audioFormat.setLong(MediaFormat.KEY_DURATION, this.duration);

        return audioFormat;
    }

    /**
     * Returns null for a null track, a track without a format, or a MIME type that is neither
     * video nor audio. start() passes that null on as the target format.
     */
    private MediaFormat createMediaFormat(TargetTrack track)
    {
        MediaFormat mediaFormat = null;
        if (track != null && track.format != null)
        {
            // The casts below depend on extractTrackInfo creating VideoTrackFormat for video and
            // AudioTrackFormat for audio.
            if (track.format.mimeType.startsWith("video"))
            {
                mediaFormat = createVideoFormat((VideoTrackFormat) track.format);
            }
            else if (track.format.mimeType.startsWith("audio"))
            {
                mediaFormat = createAudioFormat((AudioTrackFormat) track.format);
            }
        }
        Log.d(TAG, "createMediaFormat: "+mediaFormat);
        return mediaFormat;
    }

    /**
     * Dimensions come from the configured width and height, not from the source track, so a
     * 1920x1080 input with default settings is encoded at 1280x720.
     */
    private MediaFormat createVideoFormat(VideoTrackFormat videoSource)
    {
        MediaFormat videoFormat = new MediaFormat();
        videoFormat.setString(MediaFormat.KEY_MIME, this.outputVideoMimeType);
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, this.width);
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, this.height);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputVideoBitRate);
        // A negative key-frame interval asks the encoder for a key frame only at the start of the
        // stream.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, -1);
        // The cast truncates the frame rate, so 29.97 fps becomes 29.
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) this.outputFps);
        videoFormat.setLong(MediaFormat.KEY_DURATION, this.duration);

        // A level is written only together with a profile. For "h264 main", the profile is
        // AVCProfileMain and the level is AVCLevel31, so both keys are set. For "vp9", both are -1
        // and neither key is set.
        if (this.outputVideoProfile != -1)
        {
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, this.outputVideoProfile);
            if (this.outputVideoLevel != -1)
            {
                videoFormat.setInteger(MediaFormat.KEY_LEVEL, this.outputVideoLevel);
            }
        }

        return videoFormat;
    }

    /**
     * Returns -1 for a key the format lacks, instead of calling getInteger on a missing key.
     */
    private int getIntValue(MediaFormat format, String name)
    {
        return getIntValueOrDefault(format, name, -1);
    }

    private int getIntValueOrDefault(MediaFormat format, String name, int defaultValue)
    {
        return format.containsKey(name) ? format.getInteger(name) : defaultValue;
    }

    private long getLongValue(MediaFormat format, String name)
    {
        return format.containsKey(name) ? format.getLong(name) : -1;
    }

    /**
     * Only "webm", in any letter case, selects WebM; "mp4", "MKV" or any other name gives MPEG-4.
     * containerName must not be null, since toLowerCase is called on it.
     */
    private int getContainerType(String containerName)
    {
        // Locale.US keeps the lowercasing the same whatever the device locale is.
        switch (containerName.toLowerCase(Locale.US))
        {
            case "mp4":
            default:
                return MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

            case "webm":
                return MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM;
        }
    }

    /**
     * sourceMedia.duration receives the configured duration, not one read from the file. If
     * setDataSource throws, sourceMedia.tracks is left unassigned.
     */
    private void extractTrackInfo(SourceMedia sourceMedia, Uri uri)
    {
        sourceMedia.uri = uri;
        sourceMedia.size = TranscoderUtils.getSize(this.context, uri);
        sourceMedia.duration = this.duration;

        MediaExtractor extractor = new MediaExtractor();
        try
        {
            extractor.setDataSource(this.context, uri, null);
            // The capacity equals the track count, but a track whose format has no MIME type is
            // left out. List positions can therefore differ from source indices, so each entry
            // keeps i as its own index.
            sourceMedia.tracks = new ArrayList<>(extractor.getTrackCount());

            for (int i = 0; i < extractor.getTrackCount(); ++i)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);

                if (mimeType != null)
                {
                    // Video and audio entries record size or channel layout plus duration and
                    // bitrate; each value is -1 where the format lacks that key.
                    if (mimeType.startsWith("video"))
                    {
                        VideoTrackFormat trackInfo = new VideoTrackFormat(i, mimeType);
                        trackInfo.width = getIntValue(format, MediaFormat.KEY_WIDTH);
                        trackInfo.height = getIntValue(format, MediaFormat.KEY_HEIGHT);
                        trackInfo.duration = getLongValue(format, MediaFormat.KEY_DURATION);
                        trackInfo.bitrate = getIntValue(format, MediaFormat.KEY_BIT_RATE);
                        sourceMedia.tracks.add(trackInfo);
                    }
                    else if (mimeType.startsWith("audio"))
                    {
                        AudioTrackFormat trackInfo = new AudioTrackFormat(i, mimeType);
                        trackInfo.channelCount = getIntValue(format, MediaFormat.KEY_CHANNEL_COUNT);
                        trackInfo.samplingRate = getIntValue(format, MediaFormat.KEY_SAMPLE_RATE);
                        trackInfo.duration = getLongValue(format, MediaFormat.KEY_DURATION);
                        trackInfo.bitrate = getIntValue(format, MediaFormat.KEY_BIT_RATE);
                        sourceMedia.tracks.add(trackInfo);
                    }
                    else
                    {
                        // Any other track type keeps only its index and MIME type, so
                        // createMediaFormat later returns null for it.
                        sourceMedia.tracks.add(new GenericTrackFormat(i, mimeType));
                    }
                }
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to extract sourceMedia", e);
        }
        finally
        {
            // The extractor is released on both the success and the failure path. It only reads
            // metadata here; start() reads samples through its own MediaExtractorMediaSource.
            extractor.release();
        }
    }

    /**
     * Does nothing before build() or before the first start(). After that it cancels the request
     * of the most recent start() call.
     */
    public void cancel()
    {
        if (transformer != null && requestId != null)
        {
            transformer.cancel(requestId);
        }
    }

    public void start()
    {
        // The id is assigned before anything that can fail, so cancel() and the error listener
        // calls below always have it.
        requestId = UUID.randomUUID().toString();
        try
        {
            // The range from 0 to Long.MAX_VALUE takes the whole input, with no trimming.
            MediaSource media = new MediaExtractorMediaSource(context, Uri.parse(inputFileUri), new MediaRange(0L, Long.MAX_VALUE));
            MediaMuxerMediaTarget output = null;
            // The muxer is sized to the source's total track count, keeps its orientation hint,
            // and gets its container from outputFormat.
            if (outputFileUri != null)
            {
                output = new MediaMuxerMediaTarget(context, Uri.parse(outputFileUri), media.getTrackCount(),
                        media.getOrientationHint(), getContainerType(outputFormat));
            }
            else
            {
                output = new MediaMuxerMediaTarget(outputFilePath, media.getTrackCount(), media.getOrientationHint(), getContainerType(outputFormat));
            }

            SourceMedia sourceMedia = new SourceMedia();
            // The input is parsed a second time here to build the track list that the job loop
            // runs over.
            extractTrackInfo(sourceMedia, Uri.parse(inputFileUri));
            TargetMedia trackSelection = new TargetMedia();
            trackSelection.setTracks(sourceMedia.tracks);
            List jobs = new ArrayList<>(trackSelection.tracks.size());

            for (TargetTrack track : trackSelection.tracks)
            {
                // Both flags are forced to true, so every listed track, generic ones included,
                // becomes a job, and the ternary below always calls createMediaFormat.
                track.shouldInclude = true;
                track.shouldTranscode = true;

                TrackTransform.Builder job = new TrackTransform.Builder(media, track.sourceTrackIndex, output);
                // Target indices run from 0 in list order: a source with video at 0 and audio at 1
                // maps them to outputs 0 and 1.
                job.setTargetTrack(jobs.size())
                        .setTargetFormat(track.shouldTranscode ? createMediaFormat(track) : null)
                        .setEncoder(new MediaCodecEncoder())
                        .setDecoder(new MediaCodecDecoder());
                if (track.format instanceof VideoTrackFormat)
                {
                    // Only video tracks get a renderer set here.
                    job.setRenderer(new GlVideoRenderer(null));
                }

                jobs.add(job.build());
            }

            // Progress, completion and errors then reach the listener under requestId.
            transformer.transform(requestId, jobs, listener, 100);
        }
        catch (Throwable th)
        {
            // A failure during setup is reported as onStarted followed by onError, although
            // transform never ran. The exception is not rethrown, so the caller sees only failures
            // thrown by these listener calls.
            listener.onStarted(requestId);
            listener.onError(requestId, th, null);
        }
    }

    /**
     * Matching is exact and case-sensitive: an empty string, "AAC" or any unknown name falls back
     * to AAC. audioCodec must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    protected String mapAudioMimeType(String audioCodec)
    {
        switch (audioCodec)
        {
            case "":
            case "aac": return "audio/mp4a-latm";
            case "opus": return "audio/opus";
            case "vorbis": return "audio/vorbis";
            case "ac3": return "audio/ac3";
        }
        return "audio/mp4a-latm";
    }

    /**
     * The "high" plus "4.2" test must come first, or the broader check below would catch that
     * string. "h264 high 4.2" gives AVCLevel42, "h264 main" gives AVCLevel31, and null or anything
     * else gives -1.
     */
    protected int getAvcLevel(String level)
    {
        if (level == null)
        {
            return -1;
        }
        if (level.contains("high") && level.contains("4.2"))
        {
            return MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        }
        if (level.contains("baseline") || level.contains("main") || level.contains("high"))
        {
            return MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        }
        return -1;
    }

    /**
     * The checks run main, then baseline, then high, so a string containing both "main" and "high"
     * yields AVCProfileMain. Null, or none of the three, yields -1.
     */
    protected int getAvcProfile(String profile)
    {
        if (profile == null)
        {
            return -1;
        }
        else if (profile.contains("main"))
        {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        }
        else if (profile.contains("baseline"))
        {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        }
        else if (profile.contains("high"))
        {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        }

        return -1;
    }

    /**
     * These are case-sensitive substring checks, and the first match wins. "libvpx-vp9" gives VP9
     * and "x265" gives HEVC, while "h264", "H265" or any unmatched name falls to AVC. videoCodec
     * must not be null.
     */
    protected String mapVideoMimeType(String videoCodec)
    {
        if (videoCodec.contains("h263"))
        {
            return "video/3gpp";
        }
        else if (videoCodec.contains("mpeg2"))
        {
            return "video/mpeg2";
        }
        else if (videoCodec.contains("mpeg4"))
        {
            return "video/mp4v-es";
        }
        else if (videoCodec.contains("vp8"))
        {
            return "video/x-vnd.on2.vp8";
        }
        else if (videoCodec.contains("vp9"))
        {
            return "video/x-vnd.on2.vp9";
        }
        else if (videoCodec.contains("av1"))
        {
            return "video/av01";
        }
        else if (videoCodec.contains("h265") || videoCodec.contains("x265") ||
                videoCodec.contains("hevc"))
        {
            return "video/hevc";
        }
        return "video/avc";
    }

    /**
     * Extends the converter instead of wrapping it, so each setter changes the instance that
     * build() returns. The setters may run in any order, but setContext must come before build().
     */
    public static class VideoConverterBuilder extends VideoConverter
    {
        public VideoConverterBuilder()
        {
            super();
        }

        public VideoConverterBuilder setVideoBitRateMb(int videoBitRateMb)
        {
            // 0 keeps the default. Any other value is multiplied by 1024 * 1024, so 2 gives 2,097,152.
            if (videoBitRateMb != 0)
            {
                this.outputVideoBitRate = videoBitRateMb * 1024 * 1024;
            }
            return this;
        }

        /**
         * One string drives the MIME type, the profile and the level together; the AVC profile and
         * level are applied only when the MIME type is AVC.
         */
        public VideoConverterBuilder setVideoCodec(String videoCodec)
        {
            this.outputVideoMimeType = mapVideoMimeType(videoCodec);
            boolean isAvc = MediaFormat.MIMETYPE_VIDEO_AVC.equals(this.outputVideoMimeType);
            // For a non-AVC codec both setters receive null and store -1, clearing any profile or
            // level set earlier.
            setVideoProfile(isAvc ? videoCodec : null);
            setVideoLevel(isAvc ? videoCodec : null);
            return this;
        }

        /**
         * Takes the full codec string; getAvcLevel derives the level from it.
         */
        public VideoConverterBuilder setVideoLevel(String profile)
        {
            this.outputVideoLevel = getAvcLevel(profile);
            return this;
        }

        public VideoConverterBuilder setVideoProfile(String profile)
        {
            this.outputVideoProfile = getAvcProfile(profile);
            return this;
        }

        public VideoConverterBuilder setWidth(int width)
        {
            this.width = width;
            return this;
        }

        public VideoConverterBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * 0 keeps the 131,072 default; any other value is multiplied by 1024, so 192 gives
         * 196,608.
         */
        public VideoConverterBuilder setAudioBitRateKb(int audioBitRateKb)
        {
            if (audioBitRateKb != 0)
            {
                this.outputAudioBitRate = audioBitRateKb * 1024;
            }
            return this;
        }

        public VideoConverterBuilder setAudioCodec(String audioCodec)
        {
            this.outputAudioMimeType = mapAudioMimeType(audioCodec);
            return this;
        }

        /**
         * Creates the transformer from the application context and returns this same object;
         * calling it again replaces the transformer.
         */
        public VideoConverter build()
        {
            this.transformer = new MediaTransformer(context.getApplicationContext());
            return this;
        }

        public VideoConverterBuilder setListener(TransformationListener listener)
        {
            this.listener = listener;
            return this;
        }

        public VideoConverterBuilder setDuration(long duration)
        {
            this.duration = duration;
            return this;
        }

        public VideoConverterBuilder setHeight(int height)
        {
            this.height = height;
            return this;
        }

        /**
         * start() parses this with Uri.parse twice, once for the media source and once for track
         * extraction.
         */
        public VideoConverterBuilder setInputUri(String inputUri)
        {
            this.inputFileUri = inputUri;
            return this;
        }

        public VideoConverterBuilder setOriginalFps(double originalFps)
        {
            this.originalFps = originalFps;
            return this;
        }

        /**
         * Used only when no output URI has been set.
         */
        public VideoConverterBuilder setOutputFilePath(String outputFilePath)
        {
            this.outputFilePath = outputFilePath;
            return this;
        }

        public VideoConverterBuilder setOutputFileUri(String outputFileUri)
        {
            this.outputFileUri = outputFileUri;
            return this;
        }

        public VideoConverterBuilder setOutputFormat(String outputFormat)
        {
            this.outputFormat = outputFormat;
            return this;
        }

        public VideoConverterBuilder setOutputFps(double outputFps)
        {
            this.outputFps = outputFps;
            return this;
        }
    }

    /**
     * Lists configuration values only, without the context, listener or transformer; ConverterTask
     * writes this text into crash logs.
     */
    @Override
    public String toString() {
        return "VideoConverterWithMediaApi: {" +
                "outputFormat=" + outputFormat +
                ", outputVideoMimeType=" + outputVideoMimeType +
                ", outputAudioMimeType=" + outputAudioMimeType +
                ", duration=" + duration +
                ", outputVideoBitRate=" + outputVideoBitRate +
                ", outputAudioBitRate=" + outputAudioBitRate +
                ", width=" + width +
                ", height=" + height +
                ", originalFps=" + originalFps +
                ", outputFps=" + outputFps +
                '}';
    }
}
