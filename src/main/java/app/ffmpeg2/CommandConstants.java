package app.ffmpeg2;

import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;

import app.ffmpeg.BaseCommandBuilder;

/**
 * Codec tables per output container and the argument fragments that CommandBuilder sets while it
 * builds one command. Codec names are ffmpeg's, as they appear in a probe log.
 */
public abstract class CommandConstants {
    /** Copied video stream of a hevc source written to AVI. */
    public static final String HEVC_COPY_TAG = " -tag:v hvc1";

    /** Audio sync option, " -async 1" or empty; set by setAsyncOption. */
    protected String asyncOption = "";
    /** Bitstream filter for a copied video stream; set by applyBitstreamFilter. */
    protected String bitstreamFilter = "";
    /** Scale filter that makes both sides even; set by computeEvenScale. */
    protected String scaleFilter = "";
    /** x264/x265 preset; set by buildCodecInfo. */
    protected String preset = "";

    protected final String[] supportedVideoFormats = {"MP4", "GP3", "MOV", "FLV", "MKV", "AVI", "MPG",
            "MPEG", "TS", "MTS", "M4V", "VOB", "F4V", "WEBM", "WMV"};
    protected final String[] supportedAudioFormats = {"MP3", "AAC", "M4A", "AC3", "WAV", "OGG", "OPUS",
            "FLAC"};

    /** Audio codecs a container takes as they are, so they can be copied. */
    public String[] audioCodecsFor(FileFormat format) {
        if (format == null) return new String[0];
        switch (format) {
            case MP4:
            case M4V:
            case F4V:
                return new String[]{"aac", "mp3", "ac3", "opus", "flac", "alac"};
            case MOV:
                return new String[]{"aac", "mp3", "ac3", "alac", "pcm"};
            case GP3:
                return new String[]{"aac", "amr_nb", "amr_wb"};
            case MKV:
                return new String[]{"aac", "mp3", "ac3", "opus", "vorbis", "flac", "mp2", "alac", "pcm"};
            case AVI:
                return new String[]{"mp3", "ac3", "mp2", "aac", "pcm"};
            case WEBM:
                return new String[]{"opus", "vorbis"};
            case FLV:
                return new String[]{"aac", "mp3"};
            case TS:
            case MTS:
                return new String[]{"aac", "mp3", "ac3", "mp2"};
            case MPG:
            case MPEG:
            case VOB:
                return new String[]{"mp2", "ac3", "mp3"};
            case WMV:
                return new String[]{"wmav2", "wmav1"};
            default:
                return new String[0];
        }
    }

    /** Video codecs a container takes as they are, so they can be copied. */
    public String[] videoCodecsFor(FileFormat format) {
        if (format == null) return new String[0];
        switch (format) {
            case MP4:
            case MOV:
            case M4V:
            case F4V:
                return new String[]{"h264", "hevc", "mpeg4", "av1"};
            case GP3:
                return new String[]{"h264", "h263", "mpeg4"};
            case MKV:
                return new String[]{"h264", "hevc", "mpeg4", "vp8", "vp9", "av1", "mpeg2"};
            case AVI:
                return new String[]{"mpeg4", "h264", "hevc"};
            case WEBM:
                return new String[]{"vp8", "vp9", "av1"};
            case FLV:
                return new String[]{"flv1", "h264"};
            case TS:
            case MTS:
                return new String[]{"h264", "hevc", "mpeg2"};
            case MPG:
            case MPEG:
            case VOB:
                return new String[]{"mpeg2", "mpeg1"};
            case WMV:
                return new String[]{"wmv2", "wmv1"};
            default:
                return new String[0];
        }
    }

    /** Every codec, video, audio and subtitle, that the named container takes. */
    protected String[] codecsForContainer(String format) {
        FileFormat fileFormat = BaseCommandBuilder.parseContainerFormat(format);
        ArrayList<String> codecs = new ArrayList<>(Arrays.asList(videoCodecsFor(fileFormat)));
        codecs.addAll(Arrays.asList(audioCodecsFor(fileFormat)));
        codecs.addAll(Arrays.asList(subtitleCodecsFor(fileFormat)));
        return codecs.toArray(new String[0]);
    }

    /** Subtitle codecs of a source that can be written to the container (converted if needed). */
    private String[] subtitleCodecsFor(FileFormat format) {
        if (format == null) return new String[0];
        switch (format) {
            case MKV:
                return new String[]{"subrip", "ass", "ssa", "webvtt", "mov_text", "text", "dvd_subtitle",
                        "hdmv_pgs_subtitle", "dvb_subtitle"};
            case MP4:
            case MOV:
            case M4V:
            case GP3:
                return new String[]{"mov_text", "subrip", "ass", "ssa", "webvtt", "text", "dvd_subtitle"};
            case WEBM:
                return new String[]{"webvtt", "subrip", "ass", "ssa", "mov_text", "text"};
            case MPG:
            case MPEG:
            case VOB:
                return new String[]{"dvd_subtitle"};
            default:
                return new String[0];
        }
    }

    /** The video codec encoded when the user leaves the choice to the app. */
    public Codec defaultVideoCodec(FileFormat format) {
        if (format == null) return Codec.h264high_l4;
        switch (format) {
            case GP3:
                return Codec.h264baseline;
            case AVI:
                return Codec.mpeg4;
            case MPG:
            case MPEG:
            case VOB:
                return Codec.mpeg2video;
            case WEBM:
                return Codec.vp8;
            case WMV:
                return Codec.wmv2;
            default:
                return Codec.h264high_l4;
        }
    }

    /** The audio codec encoded when the user leaves the choice to the app. */
    public Codec defaultAudioCodec(FileFormat format) {
        if (format == null) return Codec.aac;
        switch (format) {
            case AVI:
                return Codec.mp3;
            case MPG:
            case MPEG:
            case VOB:
                return Codec.mp2;
            case WEBM:
                return Codec.opus;
            case WMV:
                return Codec.wmav2;
            default:
                return Codec.aac;
        }
    }
}
