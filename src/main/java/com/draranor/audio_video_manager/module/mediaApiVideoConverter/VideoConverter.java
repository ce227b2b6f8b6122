package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import L4.g_2;

import N4.e_2;

import O3.i_2;

import W4.f_2;

import W2.c_2;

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
 * Instances come only from VideoConverterBuilder because the constructor is private. All settings
 * must be in place before start.
 */
@TargetApi(18)
public class VideoConverter
{
    @c_2("Tag")
    static final String TAG = "VideoConverterWithMedia";
    @c_2("outputFps")
    double outputFps;
    @c_2("originalFps")
    double originalFps;
    @c_2("transformer")
    L4.c_2 transformer;
    @c_2("listener")
    g_2 listener;
    @c_2("requestId")
    String requestId;
    @c_2("context")
    Context context;
    @c_2("outputFileUri")
    String outputFileUri;
    @c_2("outputFilePath")
    String outputFilePath;
    @c_2("inputFileUri")
    String inputFileUri;
    @c_2("outputFormat")
    String outputFormat;
    @c_2("outputVideoMimeType")
    String outputVideoMimeType;
    @c_2("outputVideoProfile")
    int outputVideoProfile;
    @c_2("outputVideoLevel")
    int outputVideoLevel;
    @c_2("outputVideoBitRate")
    int outputVideoBitRate;
    @c_2("outputVideoColorFormat")
    int outputVideoColorFormat;
    @c_2("outputAudioMimeType")
    String outputAudioMimeType;
    @c_2("outputAudioBitRate")
    int outputAudioBitRate;
    @c_2("outputAudioAacProfile")
    int outputAudioAacProfile;
    @c_2("outputAudioSampleRateHz")
    int outputAudioSampleRateHz;
    @c_2("duration")
    long duration;
    @c_2("width")
    int width;
    @c_2("height")
    int height;

    /**
     * The defaults are AVC at 2 * 1024 * 1024 = 2,097,152 bit/s, AAC at 128 * 1024 = 131,072
     * bit/s, and 1280x720. A profile or level of -1 means "not set".
     */
    private VideoConverter()
    {
        this.outputVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        this.outputVideoProfile = -1;
        this.outputVideoLevel = -1;
        this.outputVideoBitRate = 2 * 1024 * 1024;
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
     * Channel count and sample rate are copied from the source track. If the source format lacked
     * either key, extractTrackInfo stored -1 there.
     */
    private MediaFormat createAudioFormat(O3.a_2 audioSource)
    {
        MediaFormat audioFormat = new MediaFormat();
        audioFormat.setString(MediaFormat.KEY_MIME, this.outputAudioMimeType);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioSource.c);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioSource.d);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputAudioBitRate);
        audioFormat.setLong(MediaFormat.KEY_DURATION, this.duration);

        return audioFormat;
    }

    /**
     * Returns null for a null track, for null track data, or for a MIME type that is neither video
     * nor audio.
     */
    private MediaFormat createMediaFormat(O3.g_2 track)
    {
        MediaFormat mediaFormat = null;
        if (track != null && track.d != null)
        {
            // The casts below depend on extractTrackInfo creating i_2 for video and O3.a_2 for
            // audio.
            if (track.d.b.startsWith("video"))
            {
                mediaFormat = createVideoFormat((i_2) track.d);
            }
            else if (track.d.b.startsWith("audio"))
            {
                mediaFormat = createAudioFormat((O3.a_2) track.d);
            }
        }
        Log.d(TAG, "createMediaFormat: "+mediaFormat);
        return mediaFormat;
    }

    /**
     * Size comes from the builder, not the source. The frame rate is truncated, so 29.97 becomes
     * 29, and it is 0 if setOutputFps was never called.
     */
    private MediaFormat createVideoFormat(i_2 videoSource)
    {
        MediaFormat videoFormat = new MediaFormat();
        videoFormat.setString(MediaFormat.KEY_MIME, this.outputVideoMimeType);
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, this.width);
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, this.height);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputVideoBitRate);
        // A negative interval asks the encoder for a key frame only at the start.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, -1);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) this.outputFps);
        videoFormat.setLong(MediaFormat.KEY_DURATION, this.duration);

        // The profile is set only when the codec string matched one of the AVC profile names.
        if (this.outputVideoProfile != -1)
        {
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, this.outputVideoProfile);
        }

        return videoFormat;
    }

    /**
     * -1 marks a key missing from the format.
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
     * Any name other than "webm", including unknown ones, gives MPEG-4. A null name throws, and
     * start catches that and reports it to the listener.
     */
    private int getContainerType(String containerName)
    {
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
     * sourceMedia.c receives the configured duration, not one read from the file. If setDataSource
     * throws, sourceMedia.d is left unassigned.
     */
    private void extractTrackInfo(O3.d_2 sourceMedia, Uri uri)
    {
        sourceMedia.a = uri;
        sourceMedia.b = f_2.f(this.context, uri);
        sourceMedia.c = this.duration;

        try
        {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(this.context, uri, null);
            sourceMedia.d = new ArrayList<>(extractor.getTrackCount());

            for (int i = 0; i < extractor.getTrackCount(); ++i)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);

                // Tracks without a MIME type are skipped. Each entry therefore keeps its own
                // extractor index i, which can differ from its position in the list.
                if (mimeType != null)
                {
                    if (mimeType.startsWith("video"))
                    {
                        i_2 trackInfo = new i_2(i, mimeType);
                        trackInfo.c = getIntValue(format, MediaFormat.KEY_WIDTH);
                        trackInfo.d = getIntValue(format, MediaFormat.KEY_HEIGHT);
                        trackInfo.h = getLongValue(format, MediaFormat.KEY_DURATION);
                        trackInfo.e = getIntValue(format, MediaFormat.KEY_BIT_RATE);
                        sourceMedia.d.add(trackInfo);
                    }
                    else if (mimeType.startsWith("audio"))
                    {
                        O3.a_2 trackInfo = new O3.a_2(i, mimeType);
                        trackInfo.c = getIntValue(format, MediaFormat.KEY_CHANNEL_COUNT);
                        trackInfo.d = getIntValue(format, MediaFormat.KEY_SAMPLE_RATE);
                        trackInfo.f = getLongValue(format, MediaFormat.KEY_DURATION);
                        trackInfo.e = getIntValue(format, MediaFormat.KEY_BIT_RATE);
                        sourceMedia.d.add(trackInfo);
                    }
                    else
                    {
                        sourceMedia.d.add(new O3.b_2(i, mimeType));
                    }
                }
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to extract sourceMedia", e);
        }
    }

    /**
     * Does nothing before start has assigned a requestId or when build was never called.
     */
    public void cancel()
    {
        if (transformer != null && requestId != null)
        {
            transformer.a(requestId);
        }
    }

    /**
     * Each call uses a fresh requestId, so cancel only targets the most recent run.
     */
    public void start()
    {
        requestId = UUID.randomUUID().toString();
        try
        {
            T4.g_2 media = new T4.a_2(context, Uri.parse(inputFileUri), new T4.f_2(0L, Long.MAX_VALUE));
            T4.d_2 output = null;
            // An output URI takes precedence over outputFilePath.
            if (outputFileUri != null)
            {
                output = new T4.d_2(context, Uri.parse(outputFileUri), media.d(),
                        media.c(), getContainerType(outputFormat));
            }
            else
            {
                output = new T4.d_2(outputFilePath, media.d(), media.c(), getContainerType(outputFormat));
            }

            O3.d_2 sourceMedia = new O3.d_2();
            extractTrackInfo(sourceMedia, Uri.parse(inputFileUri));
            O3.f_2 trackSelection = new O3.f_2();
            trackSelection.a(sourceMedia.d);
            List jobs = new ArrayList<>(trackSelection.a.size());

            for (O3.g_2 track : (List<O3.g_2>) trackSelection.a)
            {
                // Every track is marked, so each one gets a format from createMediaFormat.
                track.b = true;
                track.c = true;

                L4.d_2.a_2 job = new L4.d_2.a_2(media, track.a, output);
                // The job index equals the job's position in the jobs list.
                job.f(jobs.size())
                        .e(track.c ? createMediaFormat(track) : null)
                        .c(new e_2())
                        .b(new N4.d_2());
                if (track.d instanceof i_2)
                {
                    job.d(new U4.e_2(null));
                }

                jobs.add(job.a());
            }

            transformer.c(requestId, jobs, listener, 100);
        }
        catch (Throwable th)
        {
            listener.e(requestId);
            listener.a(requestId, th, null);
        }
    }

    /**
     * Empty and unknown names fall back to AAC. A null name throws a NullPointerException from the
     * switch.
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
     * "high" together with "4.2" is checked first, because "high" alone maps to level 3.1.
     * Matching is case-sensitive.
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
     * The first match wins in the order main, baseline, high. Matching is case-sensitive.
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
     * Unknown names give AVC, and a null name throws. "mpeg2" is tested before "mpeg4", and each
     * branch tests a substring.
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
     * Extends VideoConverter so that build can return the same object. Setters called after build
     * still change that object.
     */
    public static class VideoConverterBuilder extends VideoConverter
    {
        public VideoConverterBuilder()
        {
            super();
        }

        public VideoConverterBuilder setVideoBitRateMb(int videoBitRateMb)
        {
            // 0 keeps the default. Any other value is multiplied by 1024, so 2 gives 2048.
            if (videoBitRateMb != 0)
            {
                this.outputVideoBitRate = videoBitRateMb * 1024;
            }
            return this;
        }

        /**
         * One string drives the MIME type, the profile and the level together, so a non-AVC codec
         * name that contains "main" still sets an AVC profile.
         */
        public VideoConverterBuilder setVideoCodec(String videoCodec)
        {
            this.outputVideoMimeType = mapVideoMimeType(videoCodec);
            setVideoProfile(videoCodec);
            setVideoLevel(videoCodec);
            return this;
        }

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

        public VideoConverterBuilder setAudioBitRateKb(int audioBitRateKb)
        {
            // 0 keeps the default. Otherwise 128 gives 131,072.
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
         * The context must be set first, or this throws. The transformer holds only the
         * application context.
         */
        public VideoConverter build()
        {
            this.transformer = new L4.c_2(context.getApplicationContext());
            return this;
        }

        public VideoConverterBuilder setListener(g_2 listener)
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
