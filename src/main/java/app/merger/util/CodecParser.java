/*
 * Maps a codec name to a Codec constant after lower-casing it, so "H264" and "h264" both give
 * Codec.h264.
 */
package app.merger.util;

import com.draranor.audio_video_manager._enum.Codec;

public abstract class CodecParser {
    public static Codec parseCodec(String codecStr) {
        // The input is lower-cased before matching, so a null codecStr throws NullPointerException
        // here rather than falling through to NONE.
        switch (codecStr.toLowerCase()) {
            case "av1":
                return Codec.av1;

            case "fast":
                return Codec.FAST;

            case "h264":
                return Codec.h264;

            case "h265":
                return Codec.h265;

            case "h266":
                return Codec.h266;

            case "vp6":
                return Codec.vp6;

            case "vp6f":
                return Codec.vp6f;

            case "vp8":
                return Codec.vp8;

            case "vp9":
                return Codec.vp9;

            case "mpeg1video":
                return Codec.mpeg1video;

            case "mpeg4":
                return Codec.mpeg4;

            case "mpeg2video":
                return Codec.mpeg2video;

            case "flv1":
                return Codec.flv1;

            case "h261":
                return Codec.h261;

            case "h262":
                return Codec.h262;

            case "h263":
                return Codec.h263;

            // "hevc" and "h265" are separate cases that return two separate constants, so callers
            // comparing results must treat them as different values.
            case "hevc":
                return Codec.hevc;

            case "wmv1":
                return Codec.wmv1;

            case "wmv2":
                return Codec.wmv2;

            case "recommended":
                return Codec.RECOMMENDED;
            // Any name not listed above returns Codec.NONE instead of throwing.
            default:
                return Codec.NONE;
        }
    }
}
