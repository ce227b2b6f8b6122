package config;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.util.Arrays;
import java.util.List;

import app.ffmpeg.BaseCommandBuilder;

/**
 * What an output container can hold: how many audio and subtitle tracks, and which subtitle
 * codecs (the converter writes text subtitles as mov_text, webvtt or srt and picture subtitles as
 * dvdsub or webvtt, as app/ffmpeg2/CommandBuilder.buildSubtitleCodecArgs does).
 */
public class CodecPreferences {
    private static CodecPreferences instance;

    private static final List<String> TEXT_SUBTITLES = Arrays.asList("subrip", "srt", "ass", "ssa",
            "mov_text", "webvtt", "text", "microdvd", "subviewer", "subviewer1", "sami", "realtext");

    public static CodecPreferences getInstance() {
        if (instance == null) {
            instance = new CodecPreferences();
        }
        return instance;
    }

    /** FLV, F4V and 3GP take one audio track; the other video containers take several. */
    public boolean isAudioCountSupported(String format, int count) {
        if (count <= 1) return true;
        FileFormat fileFormat = BaseCommandBuilder.parseContainerFormat(format);
        return fileFormat != FileFormat.FLV && fileFormat != FileFormat.F4V && fileFormat != FileFormat.GP3;
    }

    /** AVI, FLV, F4V, WMV, TS and MTS take no subtitles; the other video containers take several. */
    public boolean isSubtitleCountSupported(String format, int count) {
        if (count <= 0) return true;
        FileFormat fileFormat = BaseCommandBuilder.parseContainerFormat(format);
        if (fileFormat == null) return false;
        switch (fileFormat) {
            case AVI:
            case FLV:
            case F4V:
            case WMV:
            case TS:
            case MTS:
                return false;
            default:
                return true;
        }
    }

    /**
     * Text subtitles go to every container with subtitles except MPEG program streams; the picture
     * subtitles BaseCommandBuilder.isSubtitleCodec names (written as dvdsub) go everywhere but
     * WEBM; any other codec (hdmv_pgs_subtitle, dvb_subtitle, ...) only to MKV.
     */
    public boolean isSubtitleCodecSupported(String format, String codec) {
        FileFormat fileFormat = BaseCommandBuilder.parseContainerFormat(format);
        if (!isSubtitleCountSupported(format, 1)) return false;
        boolean programStream = fileFormat == FileFormat.MPG || fileFormat == FileFormat.MPEG || fileFormat == FileFormat.VOB;
        if (TEXT_SUBTITLES.contains(codec)) return !programStream;
        if (BaseCommandBuilder.isSubtitleCodec(codec)) return fileFormat != FileFormat.WEBM;
        return fileFormat == FileFormat.MKV;
    }
}
