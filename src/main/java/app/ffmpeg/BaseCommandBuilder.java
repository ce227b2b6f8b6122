/*
 * Turns option strings into codec, container, channel and sample-rate values, builds FFmpeg audio
 * argument fragments and capped bitrates from them, and runs finished commands through the
 * FFmpegKit provider. Subclasses build a command, pass it to logCommand, and then call one of the
 * executeCommand overloads, often from the thread started by startWorkerThread. stop cancels the
 * FFmpeg task and the media API queue task, then interrupts that worker thread. The command log is
 * shared state: logCommand appends to it from short-lived threads under a lock on the builder, and
 * getTaskName reads it.
 */
package app.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.report.BugReporter;
import app.util.AppUtils;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.SampleRate;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.MediaApiTaskQueue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state each concrete builder reuses: the context, the default response handler, the
 * latest worker thread and the command log.
 */
public abstract class BaseCommandBuilder {
    /**
     * Stores the application context rather than the one passed in, so a builder held by
     * long-running work does not keep the caller's component alive.
     */
    public Context context;
    /**
     * Only the most recently started worker is kept, so stop can interrupt that one alone.
     */
    private Thread workerThread;
    /**
     * Accumulated text of the commands passed to {@link #logCommand}.
     *
     */
    protected volatile String commandLog = "";

    // Response handler used by executeCommand(String[]).
    private ExecuteBinaryResponseHandler responseHandler;

    public BaseCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        this.context = context.getApplicationContext();
        this.responseHandler = responseHandler;
    }

    /**
     * Parses an audio codec name string to a {@link Codec} enum value.
     * Returns {@code null} for unknown names.
     *
     */
    public static Codec parseAudioCodec(String codec) {
        // Matching ignores case because the name is lowercased with the US locale, so "AAC" and
        // "aac" both give Codec.aac, and a null name throws NullPointerException. "e-ac3" maps to
        // Codec.eac3, and the names recommended, fast and none map to their special constants.
        switch (codec.toLowerCase(Locale.US)) {
            case "amr_nb": return Codec.amr_nb;
            case "amr_wb": return Codec.amr_wb;
            case "aac":    return Codec.aac;
            case "ac3":    return Codec.ac3;
            case "e-ac3":  return Codec.eac3;
            case "mp1":    return Codec.mp1;
            case "mp2":    return Codec.mp2;
            case "mp3":    return Codec.mp3;
            case "pcm":    return Codec.pcm;
            case "wma":    return Codec.wma;
            case "wmav1":  return Codec.wmav1;
            case "wmav2":  return Codec.wmav2;
            case "flac":   return Codec.flac;
            case "alac":   return Codec.alac;
            case "opus":   return Codec.opus;
            case "vorbis": return Codec.vorbis;
            case "speex":  return Codec.speex;
            case "recommended": return Codec.RECOMMENDED;
            case "fast":   return Codec.FAST;
            case "none":   return Codec.NONE;
            default:       return null;
        }
    }

    /**
     * Parses an output audio file-format name string to a {@link FileFormat}.
     *
     */
    public static FileFormat parseFileFormat(String fmt) {
        // A null name gives UNKNOWN instead of throwing, so callers that switch on the result,
        // such as audioArgsForFormat, resolveBitrate and resolveSampleRate, always get a non-null
        // value.
        if (fmt == null) return FileFormat.UNKNOWN;
        if (fmt.equalsIgnoreCase("wav"))  return FileFormat.WAV;
        if (fmt.equalsIgnoreCase("mp3"))  return FileFormat.MP3;
        if (fmt.equalsIgnoreCase("ogg"))  return FileFormat.OGG;
        if (fmt.equalsIgnoreCase("opus")) return FileFormat.OPUS;
        if (fmt.equalsIgnoreCase("ac3"))  return FileFormat.AC3;
        if (fmt.equalsIgnoreCase("aac"))  return FileFormat.AAC;
        if (fmt.equalsIgnoreCase("m4a"))  return FileFormat.M4A;
        if (fmt.equalsIgnoreCase("amr"))  return FileFormat.AMR;
        if (fmt.equalsIgnoreCase("pcm"))  return FileFormat.PCM;
        if (fmt.equalsIgnoreCase("flac")) return FileFormat.FLAC;
        if (fmt.equalsIgnoreCase("mp4"))  return FileFormat.MP4;
        if (fmt.equalsIgnoreCase("m4b"))  return FileFormat.M4B;
        return FileFormat.UNKNOWN;
    }

    /**
     * Returns the channel to actually use, clamping {@code requested} to the
     * channels supported by {@code targetCodec}. Falls back to {@link AudioChannel#STEREO}
     * on mismatch or null input.
     *
     */
    public static AudioChannel resolveChannel(AudioChannel requested, Codec targetCodec) {
        // Example: SURROUND_7_1 requested for ac3 is not in the ac3 list, so STEREO is returned;
        // MONO requested for aac is listed and kept.
        List<AudioChannel> supported = channelsForCodec(targetCodec);
        return (requested != null && supported.contains(requested)) ? requested : AudioChannel.STEREO;
    }

    /**
     * Returns the list of {@link AudioChannel} values that the given codec supports.
     * Codecs not listed here support only mono and stereo.
     *
     */
    public static List<AudioChannel> channelsForCodec(Codec codec) {
        // A null codec, which codecForFormat returns for WAV, allows STEREO only, so any other
        // request becomes STEREO.
        if (codec == null) {
            return Collections.singletonList(AudioChannel.STEREO);
        }
        switch (codec) {
            case aac:
            case wmav1:
            case wmav2:
            case pcm:
            case flac:
                // Arrays.asList gives fixed-size lists and singletonList gives immutable ones, so
                // callers must not add to or remove from the result.
                return Arrays.asList(
                        AudioChannel.MONO,
                        AudioChannel.STEREO,
                        AudioChannel.SURROUND_5_1,
                        AudioChannel.SURROUND_7_1
                );
            case ac3:
            case alac:
                return Arrays.asList(
                        AudioChannel.MONO,
                        AudioChannel.STEREO,
                        AudioChannel.SURROUND_5_1
                );
            case vorbis:
                return Collections.singletonList(AudioChannel.STEREO);
            case amr_nb:
                return Collections.singletonList(AudioChannel.MONO);
            default:
                // Covers every other codec, including the special constants RECOMMENDED, FAST,
                // NONE and not_define.
                return Arrays.asList(AudioChannel.MONO, AudioChannel.STEREO);
        }
    }

    /**
     * Parses a video codec name string to a {@link Codec} enum value.
     *
     */
    public static Codec parseVideoCodec(String codec) {
        // Like parseAudioCodec, this lowercases with the US locale and throws on null. Display
        // labels such as "h264 (high) level 4.2" must match exactly except for case.
        // "divx"/"libdivx" and "xvid"/"libxvid" are aliases, and unknown names give null.
        switch (codec.toLowerCase(Locale.US)) {
            case "recommended":       return Codec.RECOMMENDED;
            case "h261":              return Codec.h261;
            case "h262":              return Codec.h262;
            case "h263":              return Codec.h263;
            case "mpeg1":             return Codec.mpeg1video;
            case "mpeg2":             return Codec.mpeg2video;
            case "mpeg4":             return Codec.mpeg4;
            case "flv1":              return Codec.flv1;
            case "h264 (baseline)":   return Codec.h264baseline;
            case "h264 (high)":       return Codec.h264high;
            case "h264 (high) level 4.2": return Codec.h264high_l4;
            case "h264 (main)":       return Codec.h264main;
            case "h264":              return Codec.h264;
            case "h265":              return Codec.h265;
            case "h266":              return Codec.h266;
            case "hevc":              return Codec.hevc;
            case "x265 (hevc)":       return Codec.libx265;
            case "libdivx":
            case "divx":              return Codec.libdivx;
            case "av1":               return Codec.av1;
            case "xvid":
            case "libxvid":           return Codec.libxvid;
            case "wmv1":              return Codec.wmv1;
            case "wmv2":              return Codec.wmv2;
            case "vp6":               return Codec.vp6;
            case "vp6f":              return Codec.vp6f;
            case "vp8":               return Codec.vp8;
            case "vp9":               return Codec.vp9;
            case "fast":              return Codec.FAST;
            default:                  return null;
        }
    }

    /**
     * Parses a container format name string to a {@link FileFormat} enum value.
     *
     */
    public static FileFormat parseContainerFormat(String fmt) {
        // Null input gives null but an unrecognised name gives UNKNOWN, so callers must handle
        // both. Uppercasing makes "mkv" and "MKV" equal, and 3GP/3GPP and MTS/M2TS are aliases.
        if (fmt == null) return null;
        switch (fmt.toUpperCase(Locale.US)) {
            case "3GP":
            case "3GPP": return FileFormat.GP3;
            case "AVI":  return FileFormat.AVI;
            case "F4V":  return FileFormat.F4V;
            case "FLV":  return FileFormat.FLV;
            case "MP4":  return FileFormat.MP4;
            case "M4V":  return FileFormat.M4V;
            case "MKV":  return FileFormat.MKV;
            case "LVF":  return FileFormat.LVF;
            case "MXF":  return FileFormat.MXF;
            case "MOD":  return FileFormat.MOD;
            case "MOV":  return FileFormat.MOV;
            case "MPG":  return FileFormat.MPG;
            case "MTS":
            case "M2TS": return FileFormat.MTS;
            case "TS":   return FileFormat.TS;
            case "WMV":  return FileFormat.WMV;
            case "VOB":  return FileFormat.VOB;
            case "DAT":  return FileFormat.DAT;
            case "DAV":  return FileFormat.DAV;
            case "MOVIE":return FileFormat.MOVIE;
            case "H264": return FileFormat.H264;
            case "MPEG": return FileFormat.MPEG;
            case "WEBM": return FileFormat.WEBM;
            default:     return FileFormat.UNKNOWN;
        }
    }

    /**
     * Maps a channel option index to the channel count used in FFmpeg {@code -ac N}
     * arguments; 0 when the index is unknown.
     *
     */
    public static int parseChannelCount(String ch) {
        // The mapping is not the identity: "1" gives 2, "4" gives 6 and "5" gives 8. Any other
        // string, such as "0" or "6", gives 0, and a null string throws NullPointerException.
        switch (ch) {
            case "1": return 2;
            case "2": return 3;
            case "3": return 4;
            case "4": return 6;
            case "5": return 8;
            default:  return 0;
        }
    }

    /**
     * Returns the rotation angle embedded in the video's metadata.
     * Returns 0 if the rotation cannot be determined.
     *
     */
    public static int getVideoRotation(Context context, Uri videoUri) {
        // If the rotation key is absent, extractMetadata returns null and Integer.parseInt throws
        // NumberFormatException. The catch turns that into 0, just as it does for a source that
        // cannot be opened.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            return Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        } finally {
            // The retriever is released on both the success and failure paths. A failure while
            // releasing is only logged, so it never replaces the rotation already chosen.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Returns {@code true} when the codec name is one of the listed subtitle codecs.
     *
     */
    public static boolean isSubtitleCodec(String codecName) {
        // Matching is exact and case-sensitive, so "PGS" is not recognised; null gives false.
        if (codecName == null) return false;
        switch (codecName) {
            case "dvd_subtitle":
            case "dvdsub":
            case "dvbsub":
            case "pgs":
            case "vobsub":
            case "idx":
            case "sub":
                return true;
            default:
                return false;
        }
    }

    /**
     * Cancels the running FFmpeg task, the media API task and the background worker thread.
     *
     */
    public void stop() {
        // Both cancel calls run before the interrupt. An exception from either one skips the
        // remaining steps and is only printed, so the caller is never told whether cancellation
        // happened. Interrupting only sets the thread's interrupt flag.
        try {
            FFmpegKitProvider.getInstance(context).getUseCase().cancelTask();
            MediaApiTaskQueue.getInstance().cancelTask();

            if (workerThread != null) workerThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the accumulated command log.
     *
     */
    public String getTaskName() { return commandLog; }

    /**
     * Clamps an audio bitrate to the maximum allowed for the given sample rate.
     *
     */
    String clampBitrate(String bitrate, String sampleRate) {
        // A null bitrate gives "192", and a null or "Original" sample rate returns the bitrate
        // unchanged. Otherwise both must be numeric strings, because a parse failure throws
        // NumberFormatException out of this method.
        if (bitrate == null) return "192";
        if (sampleRate == null || sampleRate.equalsIgnoreCase("Original")) return bitrate;
        int br = Integer.parseInt(bitrate);
        int sr = Integer.parseInt(sampleRate);
        // Each listed rate has a ceiling: 320 at 44100 becomes "224", 128 at 16000 becomes "96",
        // and 64 at 22050 stays "64". At 8000 the result is "32" whatever was asked, even 16, and
        // unlisted rates such as 96000 leave the bitrate unchanged.
        switch (sr) {
            case 8000:
                return "32";
            case 11025:
            case 12000:
                if (br > 48) return "48";
                break;
            case 16000:
                if (br > 96) return "96";
                break;
            case 22050:
            case 24000:
                if (br > 80) return "80";
                break;
            case 32000:
                if (br > 160) return "160";
                break;
            case 44100:
            case 48000:
                if (br > 224) return "224";
                break;
        }
        return bitrate;
    }

    /**
     * Executes an FFmpeg command with this builder's response handler.
     *
     */
    public void executeCommand(String[] command){
        try {
            // A start-up failure reaches the handler as a failed run on the main thread, so no
            // exception reaches the caller.
            FFmpegKitProvider.getInstance(context).getUseCase().execute(command, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // The posted task reads the responseHandler field when it runs, so a handler set in
            // the meantime through setResponseHandler is the one that receives onFailure followed
            // by onFinish.
            new Handler(Looper.getMainLooper()).post(() -> { responseHandler.onFailure(String.valueOf(e)); responseHandler.onFinish(); });
        }
    }

    /**
     * Executes an FFmpeg command with a per-task {@link ExecuteBinaryResponseHandler}.
     *
     */
    public void executeCommand(String[] command, ExecuteBinaryResponseHandler handler) {
        // Same as the single-argument form but with a handler supplied by the caller, so a task
        // can get its own callbacks without changing the shared field.
        try {
            FFmpegKitProvider.getInstance(context).getUseCase().execute(command, handler);
        } catch (Exception e) {
            e.printStackTrace();
            // The captured handler gets onFailure and then onFinish on the main thread, as in the
            // single-argument overload.
            new Handler(Looper.getMainLooper()).post(() -> { handler.onFailure(String.valueOf(e)); handler.onFinish(); });
        }
    }

    /**
     * Picks the encoder for an output format. WAV gives null, meaning no codec argument, and
     * not_define marks formats with no mapping, such as PCM or AMR. A null format throws in the
     * switch.
     */
    Codec codecForFormat(FileFormat format) {
        switch (format) {
            case MP3:  return Codec.libmp3lame;
            case OGG:  return Codec.libvorbis;
            case OPUS: return Codec.opus;
            case AAC:
            case M4A:  return Codec.aac;
            case AC3:  return Codec.ac3;
            case FLAC: return Codec.flac;
            case WAV:  return null;
            default:   return Codec.not_define;
        }
    }

    /**
     * Returns an audio fragment that always ends with a space, so it can be joined into a larger
     * argument string.
     */
    public String buildAudioArgs(FileFormat outputFormat, AudioChannel requestedChannel) {
        StringBuilder args = new StringBuilder();
        Codec targetCodec = codecForFormat(outputFormat);
        AudioChannel actualChannel = resolveChannel(requestedChannel, targetCodec);
        // The clamped channel is turned into a count through its label, and a result of 0 falls
        // back to 2, so "-ac" never receives 0.
        int channelCount = AppUtils.channelCountFromLabel(actualChannel.getLabel());
        if (channelCount == 0) channelCount = 2;
        // Only WAV reaches this branch, because WAV is the only format for which codecForFormat
        // returns null; the result is then just "-ac N ".
        if (targetCodec == null) {
            return args.append("-ac ").append(channelCount).append(" ").toString();
        }
        // Example: MP3 with MONO gives Codec.libmp3lame, MONO is in its list, so the result is
        // "-acodec ", the codec's string form, " -ac ", the mono count and a space. Opus also gets
        // "-vn" to drop video, and unmapped formats such as AMR get "-ar 48000 -ab 16" instead of
        // a codec.
        switch (targetCodec) {
            case opus:
                args.append("-vn -acodec ").append(targetCodec);
                break;
            case not_define:
                args.append("-ar 48000 -ab 16");
                break;
            default:
                args.append("-acodec ").append(targetCodec);
        }
        return args.append(" -ac ").append(channelCount).append(" ").toString();
    }

    /**
     * Null gives an empty string rather than "null ", so optional parts can be appended without a
     * check.
     */
    public String withTrailingSpace(String s) { return s == null ? "" : s + " "; }

    /**
     * Works from a format name and returns fixed encoder options: "mp3" gives "-acodec libmp3lame
     * -ar 48000 -ab 16 ", FLAC and WAV give an empty string, and any unrecognised or null name
     * gives "-ar 48000 -ab 16 ". Every non-empty result ends with a space.
     */
    public String audioArgsForFormat(String targetFormat) {
        switch (parseFileFormat(targetFormat)) {
            case OGG:  return "-acodec libvorbis ";
            case MP3:  return "-acodec libmp3lame -ar 48000 -ab 16 ";
            case AC3:  return "-acodec ac3 ";
            case AAC:
            case M4A:  return "-c:a aac ";
            case FLAC:
            case WAV:  return "";
            default:   return "-ar 48000 -ab 16 ";
        }
    }

    /**
     * Changes the given array in place and returns that same array. Only the first element that
     * equals or contains search is changed: an exact match is replaced whole, while a partial
     * match has every occurrence inside that element replaced. Example: {"-i", "a.mp4"} with
     * "mp4"→"mkv" becomes {"-i", "a.mkv"}. Elements must be non-null.
     */
    public String[] replaceArg(String[] array, String search, String replace) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(search)) { array[i] = replace; return array; }
            if (array[i].contains(search)) { array[i] = array[i].replace(search, replace); return array; }
        }
        return array;
    }

    /**
     * Runs the given work on a background thread named "CommandGenerator".
     *
     */
    protected void startWorkerThread(Runnable runnable) {
        try {
            // Each call replaces the stored thread, so stop can reach only the latest worker. A
            // failure to start is recorded but not rethrown, and the runnable then does not run.
            workerThread = new Thread(runnable);
            workerThread.setName("CommandGenerator");
            workerThread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets (or replaces) the response handler used for this builder's tasks.
     *
     *
     * @param handler new handler for this builder's FFmpeg callbacks
     */
    public void setResponseHandler(ExecuteBinaryResponseHandler handler) {
        // Only the single-argument executeCommand uses this field; the two-argument form takes its
        // own handler.
        this.responseHandler = handler;
    }

    /**
     * Returns the FFmpeg bitrate argument for audio output, adjusting for format
     * and channel-count constraints (e.g. Opus mono cap, OGG per-sample-rate cap).
     *
     */
    String resolveBitrate(String targetFormat, ProcessingInfo info) {
        // The channel count comes from info, or from the source channel's label when info reports
        // 0. This runs before the null-bitrate check, so the source channel must be set whenever
        // the count is 0.
        String bitrate = info.getAudioBitrate();
        String sampleRate = info.getSampleRate();
        int channelCount = info.getChannelCount() != 0 ? info.getChannelCount() :
                AppUtils.channelCountFromLabel(info.getSourceChannel().getLabel());
        // A missing bitrate gives "192" for every format, the same default clampBitrate uses.
        if (bitrate == null) return "192";
        switch (parseFileFormat(targetFormat)) {
            case OPUS:
                // For Opus, a bitrate above 256 is capped at "256" only when the channel count
                // equals the mono count: 320 mono becomes "256", while 320 stereo passes through.
                // The bitrate must be numeric here.
                int br = Integer.parseInt(bitrate);
                int monoCh = AppUtils.channelCountFromLabel(AudioChannel.MONO.getLabel());
                if (br > 256 && monoCh == channelCount) return "256";
                break;
            case OGG:
                // OGG uses the chosen sample rate, or the input's rate if none was chosen, and
                // then applies clampBitrate's ceilings; for example, 256 at 48000 becomes "224".
                // If both rates are null, the bitrate is returned as given.
                if (sampleRate == null) sampleRate = info.getInputSampleRate();
                return clampBitrate(bitrate, sampleRate);
        }
        return bitrate;
    }

    /**
     * Returns "0" for Opus output, otherwise the given quality value.
     *
     */
    String resolveQuality(String targetFormat, String quality) {
        // Any format other than Opus, including null or unknown names, passes quality through
        // unchanged.
        return parseFileFormat(targetFormat) == FileFormat.OPUS ? "0" : quality;
    }

    /**
     * Normalises the sample rate for formats with restricted rate support.
     *
     */
    String resolveSampleRate(String targetFormat, String sampleRate) {
        // A null rate becomes the 48000 value for every format. For Opus, 11025 becomes 12000,
        // 22050 and 32000 become 24000, 44100 becomes 48000, and other rates pass through.
        if (sampleRate == null) return SampleRate._48000.getValue();
        switch (parseFileFormat(targetFormat)) {
            case OPUS:
                if (sampleRate.equals(SampleRate._11025.getValue()))
                    return SampleRate._12000.getValue();
                else if (sampleRate.equals(SampleRate._22050.getValue())
                        || sampleRate.equals(SampleRate._32000.getValue()))
                    return SampleRate._24000.getValue();
                else if (sampleRate.equals(SampleRate._44100.getValue()))
                    return SampleRate._48000.getValue();
                break;
            case AC3:
                // For AC3 any rate below 32000, for example 22050, is raised to 32000; the rate
                // must parse as an integer or the method throws.
                if (Integer.valueOf(sampleRate) < 32000) return SampleRate._32000.getValue();
                break;
        }
        return sampleRate;
    }

    /**
     * Logs the FFmpeg command for debugging and appends it to the command log.
     *
     */
    public void logCommand(String tag, String[] command) {
        // The command reaches the bug reporter at once, but the space-joined text is added to
        // commandLog on a separate thread, so getTaskName may not yet show a command logged just
        // before. Appends lock on the builder so concurrent log threads keep each other's text,
        // and the volatile field makes the result visible to readers. Each entry ends with a space
        // and a newline.
        BugReporter.INSTANCE.logCommand(Arrays.toString(command));
        Thread logFormatter = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder commandBuilder = new StringBuilder();
                for (String cmd : command) {
                    commandBuilder.append(cmd).append(" ");
                }
                synchronized (BaseCommandBuilder.this) {
                    commandLog += commandBuilder.toString() + '\n';
                }
            }
        });
        logFormatter.setName("CommandVisual");
        logFormatter.start();
    }

}
