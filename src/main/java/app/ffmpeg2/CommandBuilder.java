/*
 * Decides, from ffmpeg-style media information text and user choices, whether audio and video
 * streams can be copied or must be re-encoded, and builds the pieces of an ffmpeg argument string:
 * stream maps with metadata, codec, profile, preset, bitrate, frame rate and filter arguments.
 * Most checks parse the probe text by finding markers such as "Video:", "Audio:", "start: " and
 * "Hz", and they swallow parse failures and fall back to a default. Several methods write option
 * fields inherited from CommandConstants (asyncOption, bitstreamFilter, scaleFilter, preset) that
 * other methods read later: computeEvenScale must run before buildScaleFilter for its scale to be
 * used, and buildCodecInfo sets preset before buildVideoCodecArgs reads it. The map builders also
 * change the checked flag of the StreamInfo objects passed to them. Codec titles come from Android
 * string resources, and a text file's charset is guessed by reading it through a ContentResolver.
 */
package app.ffmpeg2;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.util.Pair;
import com.google.android.gms.common.util.ArrayUtils;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.PixelFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.model.CodecInfo;
import com.draranor.audio_video_manager.model.FfmpegCommand;
import com.draranor.audio_video_manager.model.IndexedItem;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import app.ffmpeg.BaseCommandBuilder;

import app.util.AppUtils;
import app.util.FileUtils;

public abstract class CommandBuilder extends CommandConstants {

    /**
     * Returns the codec names as a single space-separated string, not as an array.
     */
    public String getUnsupportedCodecs() {
        return "mp1 speex amr_nb amr_wb wma pcm h266 h261 h262 h263 hevc h265 wmv vp6 vp6f";
    }

    /**
     * Uses an exact element match against codecsForContainer, so the codec text must equal an
     * entry in case and spacing; a null format or codec gives false.
     */
    public boolean isCodecInFormat(String format, String codec) {
        if (codec != null && format != null)
            if (ArrayUtils.contains(codecsForContainer(format), codec))
                return true;

        return false;
    }

    /**
     * "original" means the input container is kept, so it always counts as remuxable; a name that
     * parseContainerFormat can't map gives false, and the listed MPEG-style and transport
     * containers are refused.
     */
    public boolean canRemuxFormat(String filter) {
        if (filter != null && filter.equalsIgnoreCase("original"))
            return true;
        FileFormat fileFormat = BaseCommandBuilder.parseContainerFormat(filter);
        if (fileFormat == null)
            return false;
        switch (fileFormat) {
            case AVI:
            case TS:
            case MTS:
            case VOB:
            case MPEG:
            case MPG:
                return false;
            default:
                return true;
        }
    }


    /**
     * Sets the async option: it stays empty only when skipping is requested and the
     * information has no start offset
     *
     * @param info      media information
     * @param skipAsync whether the async option may be left out
     */
    public void setAsyncOption(String info, boolean skipAsync) {
        // hasStartOffset also returns false when the info can't be parsed, so with skipAsync set
        // an unreadable info leaves the option empty.
        if (skipAsync && !hasStartOffset(info)) {
            asyncOption = "";
        } else {
            asyncOption = " -async 1";
        }
    }


    /**
     * Picks a bitstream filter from the codec named on the "Video:" line and stores it in the
     * inherited bitstreamFilter field; the return value tells whether a filter was set.
     */
    protected boolean applyBitstreamFilter(FileFormat fileFormat, String info) {
        try {
            // Takes the text after "Video:" up to the end of that line, for example " h264 (High),
            // yuv420p, 1920x1080"; the leading space gives containsCodecToken a non-letter before
            // the first codec name.
            String videoData =
                    info.substring(info.indexOf("Video:") + 6, info.indexOf('\n', info.indexOf("Video:")));
            // hevc is tested before h264 and both only for AVI output, while the mpeg4 unpacking
            // filter applies to any output format.
            if (fileFormat == FileFormat.AVI && containsCodecToken(new String[]{"hevc"}, videoData)) {
                bitstreamFilter = " -bsf:v hevc_mp4toannexb";
                return true;
            } else if (fileFormat == FileFormat.AVI && containsCodecToken(new String[]{"h264"}, videoData)) {
                bitstreamFilter = " -bsf:v h264_mp4toannexb";
                return true;
            } else if (containsCodecToken(new String[]{"mpeg4"}, videoData)) {
                bitstreamFilter = " -bsf:v mpeg4_unpack_bframes";
                return true;
            }
        } catch (Exception ignored) {
            // index out of bounds
        }

        // On no match or a parse exception the bitstreamFilter field keeps whatever value it
        // already had.
        return false;
    }


    /**
     * Writes the inherited scaleFilter field, which buildScaleFilter later uses as its default:
     * empty when both sides are already even, otherwise a scale to even sizes.
     */
    protected void computeEvenScale(String width, String height) {
        try {
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);

            // Each odd side grows by 3 and each even side by 2, so both results are even; for
            // 1279x720 the filter becomes "scale=1282:722".
            if (w % 2 != 0 || h % 2 != 0.0) {
                int stepW = w % 2 == 0 ? 2 : 3;
                int stepH = h % 2 == 0 ? 2 : 3;

                scaleFilter = String.format(Locale.US, "scale=%s:%s", w + stepW, h + stepH);
            } else {
                scaleFilter = "";
            }
        } catch (Exception ignored) {
            // When either size isn't a number, ffmpeg works out an even size at run time; for an
            // input width of 1281 it gives (ceil(640.5)+1)*2 = 1284.
            scaleFilter = "scale=(ceil(iw/2)+1)*2:(ceil(ih/2)+1)*2";
        }
    }


    /**
     * Returns a Pair of the audio codec to use and whether fast (copy-style) processing stays
     * enabled for audio.
     */
    protected Pair resolveAudioCodec(ProcessingInfo processingInfo, Codec audioCodec, FileFormat fileFormat, boolean speedLevel, Codec audioCodecInInput) {
        boolean finalSpeedLevel = speedLevel;
        Codec finalAudioCodec = audioCodec;
        // RECOMMENDED is swapped for the container's default codec and always turns fast
        // processing off; FAST without fast processing also falls back to the default codec.
        if (finalAudioCodec == Codec.RECOMMENDED) {
            finalAudioCodec = defaultAudioCodec(fileFormat);
            finalSpeedLevel = false;
        } else if (finalAudioCodec == Codec.FAST && !finalSpeedLevel) {
            finalAudioCodec = defaultAudioCodec(fileFormat);
        }
        // Fast processing survives only if the codec is still FAST or equals the input codec; for
        // example an mp3 request on an aac input turns it off.
        finalSpeedLevel = finalAudioCodec == Codec.FAST || finalAudioCodec == audioCodecInInput ? finalSpeedLevel : false;
        // Once fast processing is off, ProcessingInfo can force aac regardless of the codec chosen
        // above.
        if (!finalSpeedLevel && processingInfo.shouldUseAac())
            finalAudioCodec = Codec.aac;
        return new Pair(finalAudioCodec, finalSpeedLevel);
    }

    /**
     * Returns a Pair of the video codec and the fast-processing flag; unlike the audio version,
     * the flag isn't rechecked against the input codec.
     */
    public Pair resolveVideoCodec(ProcessingInfo processingInfo, FileFormat fileFormat, Codec videoCodec, boolean speedLevel, Codec videoCodecInInput) {
        Codec finalVideoCodec = videoCodec;
        boolean finalSpeedLevel = speedLevel;
        if (finalVideoCodec == Codec.RECOMMENDED) {
            finalVideoCodec = defaultVideoCodec(fileFormat);
            finalSpeedLevel = false;
        } else if (finalVideoCodec == Codec.FAST && !finalSpeedLevel) {
            finalVideoCodec = defaultVideoCodec(fileFormat);
            // Side effect on the caller's ProcessingInfo: a FAST request that can't be honoured
            // sets its speed factor to 4.
            processingInfo.setSpeedFactor(4);
        }
        return new Pair(finalVideoCodec, finalSpeedLevel);
    }

    /**
     * Checks if codec is included in information
     *
     * @param codecs string array of codecs
     * @param info   information to search codecs in it
     * @return return true if codec array includes in information
     */
    protected boolean containsCodecToken(String[] codecs, String info) {
        // Only the info is lower-cased, so a codec entry with capital letters can never match.
        info = info.toLowerCase(Locale.US);
        boolean contains = false;

        if (codecs != null) {
            for (String codec : codecs) {
                // if string is mpeg1 or mpeg2, then add video to continue
                if (codec.equals("mpeg1") || codec.equals("mpeg2")) {
                    codec = codec + "video";
                }

                // "any" returns true before the info is looked at, even when it is empty.
                if (codec.equals("any"))
                    return true;

                // check if codec is in info
                if (info.contains(codec)) {
                    // Only the first occurrence is checked; in " mpeg4part2 mpeg4" the first hit
                    // is followed by a letter, so the method returns false even though a later
                    // standalone "mpeg4" exists.
                    int index = info.indexOf(codec);
                    // A match at the very start or end of the info makes charAt throw; the
                    // exception is swallowed and the loop moves on to the next codec instead of
                    // returning.
                    try {
                        // check if previous char is letter or not
                        if (!Character.isLetter(info.charAt(index - 1)) &&
                                // check if next char is letter or not
                                !Character.isLetter(info.charAt(index + codec.length()))) {
                            contains = true;
                        }
                        // the first codec found decides the result
                        return contains;
                    } catch (Exception ignored) {
                        // index out of bounds
                    }
                }
            }
        }

        return contains;
    }


    /**
     * @param streams
     * @param info             media information for analyzing audio quality
     * @param outputFileFormat output format of process
     * @return true if stream copy for audio is recommended
     */
    public boolean canCopyAudio(ArrayList streams, String info,
                                FileFormat outputFileFormat, String audioCodecInOutput, String audioCodecInInput) {
        // Starts with a space so the first collected codec name is preceded by a non-letter when
        // containsCodecToken checks word boundaries.
        StringBuilder audioCodec = new StringBuilder(" ");
        boolean sameAudio = true;
        boolean isXvid = false;
        int streamCount = 0;
        // if has start offset, then avoid stream copying (because transcoding is
        // required)


        if (hasStartOffset(info)) {
            return false;
        } else {
            // if audio codec in input is allowed for using in output format
            // get all streams codec

            if (streams != null) {
                // Builds a space-separated list of the checked streams' codecs, e.g. " aac ac3 ",
                // counting how many were checked.
                StreamInfo streamInfo;
                for (Object stream : streams) {
                    streamInfo = (StreamInfo) stream;
                    if (streamInfo.isChecked()) {
                        audioCodec.append(streamInfo.getCodec());
                        audioCodec.append(" ");
                        streamCount++;
                    }
                }
            } else {
                // Without a stream list, the text after "Audio:" on its line is used; if the
                // marker or newline is missing, the buffer stays " ".
                try {
                    audioCodec = new StringBuilder(
                            info.substring(info.indexOf("Audio:") + 6, info.indexOf('\n', info.indexOf("Audio:"))));

                } catch (Exception e) {
                    // do nothing
                }
            }

            // with no checked stream or an input codec allowed in the output format, the codec can be copied
            if ((streams != null && streamCount == 0) || containsCodecToken(audioCodecsFor(outputFileFormat), audioCodec.toString())) {
                sameAudio = true;
            } else {
                sameAudio = false;
            }

            // but audio codec in input is 'mjpeg', it's wrong!
            if (audioCodec.toString().toLowerCase(Locale.US).contains("mjpeg")) {
                sameAudio = false;
            }
            // if same audio codec is transfer to output, then no more process is required to use
            // audio, but if another audio codec is transfer to output, then a transcoding procedure
            // is required
            if (audioCodecInOutput != null && audioCodecInInput != null) {
                // With both codec names given, copying also needs them to be equal; this test is
                // case-sensitive, unlike the video check.
                if (sameAudio && audioCodecInOutput.contentEquals(audioCodecInInput)) {
                    sameAudio = true;
                } else {
                    sameAudio = false;
                }
            }
            if (outputFileFormat == FileFormat.MP4) {
                sameAudio &= isAudioBitrateSufficient(info); // a low sample rate requires encoding
            }
        }

        // Second pass: each checked stream's codec, trimmed and lower-cased, must exactly equal an
        // entry of audioCodecsFor, which is stricter than the word-boundary search above.
        if (sameAudio && streams != null) {
            for (Object stream : streams) {
                StreamInfo streamInfo = (StreamInfo) stream;
                if (sameAudio && streamInfo.isChecked()) {
                    if (streamInfo.getCodec() != null && !ArrayUtils.contains(audioCodecsFor(outputFileFormat), streamInfo.getCodec().trim().toLowerCase(Locale.US))) {
                        sameAudio = false;
                    }
                }
            }

        }

        StringBuilder videoData;
        try {
            // Takes the text from after "Video:" up to the newline that follows "Audio:",
            // lower-cased; when the markers are missing or out of order the text is left empty.
            videoData = new StringBuilder(info.substring(info.indexOf("Video:") + 6, info.indexOf('\n', info.indexOf("Audio:"))).toLowerCase(Locale.US));
        } catch (Exception ignored) {
            videoData = new StringBuilder();
        }
        isXvid = videoData.toString().contains("xvid");
        // An xvid mention in that span rules out copying the audio whatever was decided above.
        return isXvid ? false : sameAudio;
    }

    /**
     * Checks if audio stream can be copied regarding specified information
     *
     * @param editQuality
     * @param streams
     * @param info             media information
     * @param outputFileFormat
     */
    protected boolean shouldCopyAudio(boolean editQuality, ArrayList streams, String info,
                                      FileFormat outputFileFormat, String audioCodecInOutput, String audioCodecInInput) {
        // The copy check runs even when editQuality is set, but its result is then overridden.
        boolean copyAudio = canCopyAudio(streams, info, outputFileFormat, audioCodecInOutput, audioCodecInInput);
        if (editQuality)
            copyAudio = false;

        return copyAudio;
    }

    /**
     * Checks if video stream can be copied regarding specified information
     *
     * @param info             media information
     * @param outputFileFormat output file format
     * @return true if stream copy for video is possible
     */
    public boolean canCopyVideo(String info, FileFormat outputFileFormat, boolean editQuality, boolean resize,
                                int speedLevel, int mode, boolean rotate, Resolution2 outputResolution,
                                Resolution2 inputResolution, String videoCodecInOutput, String videoCodecInInput) {
        // Searches the whole info, not only the video line, for a codec allowed in the output
        // format.
        boolean codecAllowed = containsCodecToken(videoCodecsFor(outputFileFormat), info);
        // Uses non-short-circuit & so every check is evaluated; with mode 0, isMp4Compatible
        // accepts any non-null format.
        boolean sameVideo = !editQuality & codecAllowed & !resize & !rotate & isMp4Compatible(mode, outputFileFormat);
        // When both resolutions are known they must match for a copy; when either is null this
        // test is skipped.
        if (outputResolution != null && inputResolution != null) {
            if (sameVideo && outputResolution.isSameAs(inputResolution)) {
                sameVideo = true;
            } else {
                sameVideo = false;
            }
        }
        // Codec names are compared case-insensitively here, and the test is skipped when either
        // name is null.
        if (videoCodecInOutput != null && videoCodecInInput != null) {
            if (sameVideo && videoCodecInOutput.equalsIgnoreCase(videoCodecInInput)) {
                sameVideo = true;
            } else {
                sameVideo = false;
            }
        }
        // Any "mjpeg" in the info, such as an attached cover picture, forces re-encoding.
        if (info.toLowerCase(Locale.US).contains("mjpeg")) {
            sameVideo = false;
        }
        // mpeg4 video can't be copied into transport streams
        if ((outputFileFormat == FileFormat.MTS || outputFileFormat == FileFormat.TS)
                && detectVideoCodec(info, outputFileFormat) == Codec.mpeg4) {
            return false;
        }
        return sameVideo;
    }

    public boolean shouldCopyVideo(boolean forceEncode, String info, FileFormat outputFileFormat, boolean editQuality,
                                   boolean resize, int speedLevel, int mode, boolean rotate,
                                   Resolution2 outputResolution, Resolution2 inputResolution, Codec videoCodec,
                                   String videoCodecInOutput, String videoCodecInInput) {
        // Copying also requires the selected codec to be FAST; forceEncode returns false after the
        // copy check has already run.
        boolean copyVideo = canCopyVideo(info, outputFileFormat, editQuality, resize, speedLevel, mode, rotate,
                outputResolution, inputResolution, videoCodecInOutput, videoCodecInInput) && videoCodec == Codec.FAST;
        if (forceEncode)
            return false;

        return copyVideo;
    }

    /**
     * Accepts a format name from the inherited supportedVideoFormats list, ignoring case and
     * surrounding spaces; "original" is always accepted.
     */
    public boolean isSupportedVideoFormat(String fileFormat, int mode) {
        if (fileFormat == null) {
            return false;
        }
        fileFormat = fileFormat.trim();
        // The list spells 3GP as GP3, matching the FileFormat constant, so the user-facing name is
        // rewritten before the lookup.
        if (fileFormat.equalsIgnoreCase("3GP")) {
            fileFormat = "GP3";
        } else if (fileFormat.equalsIgnoreCase("original")) {
            return true;
        }

        for (String aSupportedVideoFormat : supportedVideoFormats) {
            if (aSupportedVideoFormat.equalsIgnoreCase(fileFormat)) {
                // MPEG and MPG are accepted only for mode 0 or 1, for example true with mode 1 and
                // false with mode 2.
                if (aSupportedVideoFormat.equalsIgnoreCase("MPEG") || aSupportedVideoFormat.equalsIgnoreCase("MPG")) {
                    return mode <= 1 ? true : false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup against supportedAudioFormats, with the 3GP rename and the "original" shortcut;
     * the second parameter has no effect on the result.
     */
    public boolean isSupportedAudioFormat(String outFormat, int editQuality) {
        if (outFormat == null) {
            return false;
        }

        outFormat = outFormat.trim();
        if (outFormat.equalsIgnoreCase("3GP")) {
            outFormat = "GP3";
        } else if (outFormat.equalsIgnoreCase("original")) {
            return true;
        }

        for (String supportedAudioFormat : supportedAudioFormats) {
            if (supportedAudioFormat.equalsIgnoreCase(outFormat)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Checks if information includes start offset other than zero
     *
     * @param info media information
     * @return return true if information includes start offset other than zero
     */
    public boolean hasStartOffset(String info) {
        // The offset is the number between the first "start: " and the comma after the last
        // "start: " in the info: "start: 0.000000," gives false and "start: 1.500000," gives true.
        boolean hasOffset = false;
        try {
            info = info.toLowerCase(Locale.US);
            String offset = info.substring(info.indexOf("start: ") + 7,
                    info.indexOf(',', info.lastIndexOf("start: ") + 1));

            if (Double.parseDouble(offset) != 0) {
                hasOffset = true;
            }
        } catch (Exception ignored) {
        }
        return hasOffset;
    }

    /**
     * An explicit yuvj420p or yuv420p in the video data is kept; otherwise a pc (full) color range
     * chooses yuvj420p and anything else, including an unknown range, yields yuv420p.
     */
    protected String chooseOutputPixelFormat(String videoData) {
        String colorRange = FileUtils.extractColorRange(videoData);
        String pixelFormat = FileUtils.extractPixelFormat(videoData);

        if (Objects.equals(pixelFormat, PixelFormat.YUVJ420P.getValue())) {
            return PixelFormat.YUVJ420P.getValue();
        } else if (Objects.equals(pixelFormat, PixelFormat.YUV420P.getValue())) {
            return PixelFormat.YUV420P.getValue();
        } else if (Objects.equals(colorRange, ColorRange.PC.getValue())) {
            return PixelFormat.YUVJ420P.getValue();
        } else {
            return PixelFormat.YUV420P.getValue();
        }
    }

    /**
     * Computes appropriate value for video bitrate
     *
     * @param videoWidth          input video width
     * @param videoWidthForResize output video width
     * @param inputBitrate        input video bitrate
     * @param percentOfBitrate    default percent of bit rate
     * @param lowerBitrate        whether bit rate must be lower than input
     * @return video bitrate
     */
    protected int computeScaledBitrate(String videoWidth, String videoWidthForResize,
                                       int inputBitrate, int percentOfBitrate, boolean lowerBitrate) {
        // With lowerBitrate, the bitrate shrinks by the width ratio, capped at 1 so upscaling
        // never raises it: 1920 to 1280 with 4000 and 80% gives ceil(4000 x 0.6667 x 0.8) = 2134.
        double scale = 1;
        if (lowerBitrate) {
            // Non-numeric widths throw NumberFormatException out of this method; when lowerBitrate
            // is false the widths aren't parsed at all.
            scale = Math.min(1, ((double) Integer.parseInt(videoWidthForResize.trim()) /
                    Integer.parseInt(videoWidth.trim())));
        }

        return (int) Math.ceil(inputBitrate * scale * (percentOfBitrate / 100.0));
    }

    /**
     * Returns a two-element array of resource strings: the codec's title in slot 0 and its
     * description in slot 1; type selects the variant shown.
     */
    public String[] getVideoCodecTitles(Context activity, String videoCodec, int type) {
        String[] titles = new String[2];
        titles[0] = "";
        titles[1] = "";
        // A null codec with type 0 yields two empty strings.
        if (videoCodec == null && type == 0) {
            return titles;
        }

        Codec codec = BaseCommandBuilder.parseVideoCodec(videoCodec);

        // Type 1 or a FAST codec prefixes the title with a resource string and a space, and FAST
        // also fills the description; the switch below then appends more text.
        if (type == 1 || codec == Codec.FAST) {
            titles[0] += getStringRes(activity, 2131952080) + " ";
            titles[1] += codec == Codec.FAST ? getStringRes(activity, 2131952081) : "";
        } else if ((type == 2) || (codec == Codec.RECOMMENDED)) {
            titles[0] += getStringRes(activity, 2131952539);
            titles[1] += getStringRes(activity, 2131952541);
            return titles;
        }

        // codecs are matched by their position in the Codec enum
        switch (codec.ordinal()) {
            case 21:
                titles[0] += getStringRes(activity, 2131951700);
                titles[1] += type == 1 ? getStringRes(activity, 2131951953) : getStringRes(activity, 2131951956);
                break;
            case 7:
            case 5:
            case 6:
            case 4:
                titles[0] += getStringRes(activity, 2131951684);
                titles[0] += type != 1 ? " " + getStringRes(activity, 2131951685) : "";
                titles[1] += getStringRes(activity, 2131951941);
                break;
            case 3:
                titles[0] += getStringRes(activity, 2131951684) + " " + getStringRes(activity, 2131952153);
                titles[0] += type != 1 ? " " + getStringRes(activity, 2131951685) : "";
                titles[1] += getStringRes(activity, 2131951941);
                break;
            case 9:
                titles[0] += getStringRes(activity, 2131951683);
                titles[1] += type == 1 ? getStringRes(activity, 2131952081) : getStringRes(activity, 2131951940);
                break;
            case 10:
                titles[0] += getStringRes(activity, 2131951690);
                titles[1] += type == 1 ? getStringRes(activity, 2131951953) : getStringRes(activity, 2131951946);
                break;
            case 15:
                titles[0] += getStringRes(activity, 2131951695);
                titles[1] += (type != 1 ? getStringRes(activity, 2131952663) + " " : "") + getStringRes(activity, 2131951951);
                break;
            case 8:
                titles[0] += getStringRes(activity, 2131951691);
                titles[1] += type != 1 ? getStringRes(activity, 2131951947) : "";
                break;
            case 14:
                titles[0] += getStringRes(activity, 2131951694);
                titles[1] += type == 1 ? getStringRes(activity, 2131951953) : getStringRes(activity, 2131951950);
                break;
            case 17:
                titles[0] += getStringRes(activity, 2131951698);
                titles[1] += type == 1 ? getStringRes(activity, 2131951955) : getStringRes(activity, 2131951954);
                break;
            case 16:
                titles[0] += getStringRes(activity, 2131951699);
                titles[1] += getStringRes(activity, 2131951955);
                break;
            case 11:
                titles[0] += getStringRes(activity, 2131951689);
                titles[1] += type == 1 ? getStringRes(activity, 2131951953) : getStringRes(activity, 2131951945);
                break;
            case 28:
            case 29:
                titles[0] += getStringRes(activity, 2131951686);
                titles[1] += type == 1 ? getStringRes(activity, 2131951953) : getStringRes(activity, 2131951942);
                break;
            // This case sets its own title and description and then falls through to default,
            // which may append one more string when type is 1.
            case 18:
                titles[0] += getStringRes(activity, 2131951681);
                titles[1] += getStringRes(activity, 2131951938);
                // fall through
            default:
                // Codecs with no case get only this suffix, and only for type 1 with a non-FAST
                // codec.
                titles[1] += type == 1 && codec != Codec.FAST ? getStringRes(activity, 2131952081) : "";
                break;
        }

        return titles;
    }

    /**
     * Same scheme as getVideoCodecTitles for audio codecs, matched by constant name rather than
     * position.
     */
    public String[] getAudioCodecTitles(Context activity, String audioCodec, int type) {
        String[] titles = new String[2];
        titles[0] = "";
        titles[1] = "";
        if (audioCodec == null && type == 0) {
            return titles;
        }

        Codec codec = BaseCommandBuilder.parseAudioCodec(audioCodec);

        if (type == 1 || codec == Codec.FAST) {
            titles[0] += getStringRes(activity, 2131952080) + " ";
            titles[1] += codec == Codec.FAST ? getStringRes(activity, 2131952081) : "";
        } else if ((type == 2) || (codec == Codec.RECOMMENDED)) {
            // Unlike the video version, this branch assigns the strings instead of appending,
            // though both slots are still empty at this point.
            titles[0] = getStringRes(activity, 2131952538);
            titles[1] = getStringRes(activity, 2131952540);
            return titles;
        }

        switch (codec) {
            case aac:
            case eac3:
                titles[0] += getStringRes(activity, 2131951678);
                titles[1] += getStringRes(activity, 2131951935);
                break;
            case mp3:
                titles[0] += getStringRes(activity, 2131951688);
                titles[1] += getStringRes(activity, 2131951944);
                break;
            case mp2:
                titles[0] += getStringRes(activity, 2131951687);
                titles[1] += getStringRes(activity, 2131951943);
                break;
            case ac3:
                titles[0] += getStringRes(activity, 2131951679);
                titles[1] += getStringRes(activity, 2131951936);
                break;
            case flac:
                titles[0] += getStringRes(activity, 2131951682);
                titles[1] += getStringRes(activity, 2131951939);
                break;
            case alac:
                titles[0] += getStringRes(activity, 2131951680);
                titles[1] += getStringRes(activity, 2131951937);
                break;
            case vorbis:
                titles[0] += getStringRes(activity, 2131951693);
                titles[1] += getStringRes(activity, 2131951949);
                break;
            case opus:
                titles[0] += getStringRes(activity, 2131951692);
                titles[1] += getStringRes(activity, 2131951948);
                break;
            case wmav1:
                titles[0] += getStringRes(activity, 2131951696);
                titles[1] += getStringRes(activity, 2131951952);
                break;
            case wmav2:
                titles[0] += getStringRes(activity, 2131951697);
                titles[1] += getStringRes(activity, 2131951953);
                break;
            default:
                titles[1] += type == 1 && codec != Codec.FAST ? getStringRes(activity, 2131952081) : "";
                break;
        }

        return titles;
    }

    /**
     * Detects the charset of a text file
     *
     * @param context context for reading the file
     * @param uri     file to check
     * @return charset name
     */
    public String detectCharset(Context context, Uri uri) {
        // Decodes the file as UTF-8 first; if any character lands in the Unicode Specials block,
        // the text isn't valid UTF-8, and Arabic letters in the first four lines under Cp1256 pick
        // WINDOWS-1256, otherwise ISO-8859-9.
        if (hasSpecialCharsInFile(context, uri, "UTF-8", 2)) {
            if (hasSpecialCharsInFile(context, uri, "Cp1256", 1)) {
                return "WINDOWS-1256";
            }
            return "ISO-8859-9";
        }
        return "UTF-8";
    }

    /**
     * Returns true as soon as one character of the decoded text matches the pattern for diffType;
     * any exception, such as an unreadable uri or an unknown encoding name, gives false.
     */
    private boolean hasSpecialCharsInFile(Context activity, Uri file, String encoding, int diffType) {
        boolean hasSpecial = false;
        try (InputStream fIn = activity.getContentResolver().openInputStream(file)) {
            try (BufferedReader input =
                         new BufferedReader(new InputStreamReader(fIn, encoding))) {
                String line;
                long lineNumber = 0;
                Pattern pattern = charsetPattern(diffType);

                // The loop stops on the first matching character or at end of file.
                while ((line = input.readLine()) != null && !hasSpecial) {
                    lineNumber++;
                    for (int c = 0; c < line.length(); c++) {
                        // Each character is tested on its own as a one-character string, so the
                        // pattern must match a single code unit.
                        hasSpecial = pattern.matcher(line.charAt(c) + "").matches();
                        if (hasSpecial) {
                            break;
                        }
                    }
                    if ((diffType >= 2 || lineNumber <= 3)) continue;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        return hasSpecial;
    }

    /**
     * diffType 1 matches the Unicode Arabic block; any other value matches the Specials block
     * (U+FFF0 to U+FFFF), which holds U+FFFD, the character InputStreamReader substitutes for
     * bytes it can't decode.
     */
    private Pattern charsetPattern(int diffType) {
        switch (diffType) {
            case 1:
                return Pattern.compile("\\p{InARABIC}", Pattern.UNICODE_CASE);
            default:
                return Pattern.compile("\\p{InSPECIALS}", Pattern.UNICODE_CASE);
        }
    }

    private String getStringRes(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Reads the size from an "not divisible by 2" error and rounds it down to even values
     *
     * @param log error output
     * @return even resolution or null if it can't be parsed
     */
    public Resolution2 parseOddResolution(String log) {
        try {
            // 20 is the length of the marker "not divisible by 2 (", so start points at the first
            // digit of a size such as "1281x721".
            int start = log.indexOf("not divisible by 2 (") + 20;
            String[] size = log.substring(start, log.indexOf(')', start)).split("x");
            int width = Integer.parseInt(size[0]);
            int height = Integer.parseInt(size[1]);
            // Clearing the lowest bit rounds down to even: 1281x721 becomes 1280x720 with short
            // side 720.
            int evenWidth = width & ~1;
            int evenHeight = height & ~1;
            return new Resolution2(String.valueOf(evenWidth), String.valueOf(evenHeight),
                    String.valueOf(Math.min(evenHeight, evenWidth)));
        } catch (Exception e) {
            // A missing marker, missing ')', missing 'x' part or non-numeric size returns null.
            return null;
        }
    }

    /**
     * Fix frame rate
     *
     * @param copyCodec copy codec requested
     * @param videoCodec output video codec
     * @param info media information
     * @param frameRate input frame rate
     * @return fixed frame rate
     */
    protected String fixFrameRate(boolean copyCodec, Codec videoCodec, String info,
                                  String frameRate) {
        // Only an encode with mpeg1video below 23 fps changes the rate, e.g. "15" becomes "23.98";
        // in every other case, and on a parse failure, the input string comes back unchanged.
        try {
            double newFPS;
            if (!copyCodec) {
                newFPS = Double.parseDouble(frameRate);

                if (newFPS < 23 && videoCodec == Codec.mpeg1video) {
                    newFPS = 23.98; // minimum standard fps
                    frameRate = newFPS + "";
                }
            }
        } catch (Exception ignored) {
        }

        return frameRate;
    }

    /**
     * Checks if resize filter should be added regarding video width in information and specified
     * width, height for resize
     *
     * @param videoWidth video width
     * @param videoWidthForResize video new width
     * @param resize whether resize is requested
     * @return true if resize is required
     */
    protected boolean needsDownscale(String videoWidth, String videoWidthForResize, boolean resize) {
        // Resizing is needed when the target width is smaller than the source or resize is already
        // requested; if either width isn't an integer the result is false even when resize was
        // true.
        try {
            if (Integer.parseInt(videoWidthForResize) < Integer.parseInt(videoWidth) || resize) {
                resize = true;
            } else {
                resize = false;
            }
        } catch (Exception e) {
            resize = false;
        }

        return resize;
    }

    /**
     * Resolve audio channel
     *
     * @param channelState requested audio channel
     * @param audioCodec audio codec
     * @return resolved audio channel
     */
    AudioChannel resolveChannelLayout(AudioChannel channelState, Codec audioCodec) {

        // Delegates entirely to BaseCommandBuilder.resolveChannel.
        return BaseCommandBuilder.resolveChannel(channelState, audioCodec);
    }

    /**
     * Returns the first comma-separated field ending in "Hz" after the first "Audio: ", e.g.
     * "Audio: aac (LC), 44100 Hz, stereo" gives 44100; -1 when there is no audio marker or no such
     * field.
     */
    protected int parseAudioSampleRate(String info) {
        try {
            if (info.contains("Audio:")) {
                // The offset 7 covers "Audio: " with its trailing space, while the guard above
                // only checks "Audio:" without it.
                int startIndex = info.indexOf("Audio: ") + 7;

                // The split covers the rest of the info, including later streams, so the first Hz
                // field found after the first audio marker wins.
                String[] streamParts = info.substring(startIndex).split(",");

                for (int i = 0; i < streamParts.length; i++) {
                    if(streamParts[i].endsWith("Hz"))
                        return Integer.parseInt(streamParts[i].replace("Hz","").trim());
                }


            }
        }catch (Exception e) {
            e.printStackTrace(); // unexpected error
        }
        return -1;
    }

    /**
     * Checks if audio can be kept regarding specified information
     *
     * @param info input audio data
     * @return true if audio sample rate is unknown or at least 16000 Hz
     */
    protected boolean isAudioBitrateSufficient(String info) {
        // Despite the name, the sample rate is checked: an unknown rate (-1) passes, 8000 Hz fails
        // and 44100 Hz passes.
        boolean isOk = true;
        int sampleRate = parseAudioSampleRate(info);
        if(sampleRate!=-1)
            isOk = sampleRate >= 16000 ? true : false;
        return isOk;
    }

    /**
     * Builds "-map" arguments with per-output-stream title and language metadata for checked audio
     * streams and returns them with the number of mapped streams.
     */
    protected IndexedItem buildAudioMapArgs(ProcessingInfo.StreamOperationType type, ArrayList streams) {
        StringBuilder mapString = new StringBuilder("");
        int audioCount = 0;

        // The operation type first rewrites the checked flags on the caller's StreamInfo objects:
        // all on, only the first on, or all off with "-an"; any other type leaves the flags as the
        // user set them.
        switch (type){
            case TYPE_ADDALL_STREAM:
                if(streams!=null){
                    for (Object stream :streams){
                        ((StreamInfo)stream).setChecked(true);
                    }
                }
                break;
            case TYPE_DEFAULT_STREAM:
                if(streams!=null){
                    for(Object stream: streams){
                        ((StreamInfo)stream).setChecked(false);
                    }

                    if(!streams.isEmpty())
                        ((StreamInfo)streams.get(0)).setChecked(true);
                }
                break;
            case TYPE_NO_STREAM:
                mapString.append(" -an");
                if(streams!=null){
                    for(Object stream: streams){
                        ((StreamInfo)stream).setChecked(false);
                    }
                }
                break;
        }


        if(streams!=null){
            for(Object stream :streams){
                StreamInfo streamInfo = (StreamInfo)stream;

                if(streamInfo.isChecked()){

                    mapString.append(" -map ");
                    mapString.append(streamInfo.getName());
                    if(streamInfo.getTitle()!=null){
                        mapString.append(" -metadata:s:a:");
                        mapString.append(audioCount);
                        mapString.append(" title=");
                        // Spaces in the title are replaced by "#_@#_" so the value contains no
                        // spaces inside the argument string.
                        mapString.append(streamInfo.getTitle().replaceAll(" ","#_@#_"));
                    }

                    if(streamInfo.getLanguage()!=null){
                        mapString.append(" -metadata:s:a:");
                        mapString.append(audioCount);
                        mapString.append(" language=");
                        mapString.append(streamInfo.getLanguage().replaceAll(" ","#_@#_"));
                    }
                    // audioCount is both the output audio index used in -metadata:s:a:N and the
                    // count returned, so indices run 0, 1, 2 in list order.
                    audioCount++;
                }
            }
        }
        // IndexedItem carries the argument string, and its index holds the number of mapped audio
        // streams.
        IndexedItem result = new IndexedItem(mapString.toString());
        result.setIndex(audioCount);
        return result;
    }




    protected IndexedItem buildSubtitleStreamArgs(boolean allStream, String format,
                                                  ProcessingInfo.StreamOperationType type, ArrayList streams) {
        StringBuilder mapString = new StringBuilder();
        int subCount = 0;
        // With allStream set, nothing is mapped, the flags aren't touched and the count is 0.
        if (!allStream) {

            switch (type) {
                case TYPE_ADDALL_STREAM:
                    if (streams != null) {
                        for (Object stream : streams) {
                            ((StreamInfo) stream).setChecked(true);
                        }
                    }
                    break;
                case TYPE_DEFAULT_STREAM:
                    if (streams != null) {
                        for (Object stream : streams) {
                            ((StreamInfo) stream).setChecked(false);
                        }

                        if (!streams.isEmpty())
                            ((StreamInfo) streams.get(0)).setChecked(true);
                    }
                    break;
                case TYPE_NO_STREAM:
                    mapString.append(" -sn");
                    if (streams != null) {
                        for (Object stream : streams) {
                            ((StreamInfo) stream).setChecked(false);
                        }
                    }
                    break;
            }

            if (streams != null) {
                for (Object stream : streams) {
                    StreamInfo streamInfo = (StreamInfo) stream;
                    // A checked subtitle stream is mapped only if its codec exactly equals an
                    // entry of codecsForContainer for the target format.
                    if (streamInfo.isChecked() && isCodecInFormat(format, streamInfo.getCodec())) {

                        mapString.append(" -map ");
                        mapString.append(streamInfo.getName());
                        if (streamInfo.getTitle() != null) {
                            mapString.append(" -metadata:s:s:");
                            mapString.append(subCount);
                            mapString.append(" title=");
                            mapString.append(streamInfo.getTitle().replaceAll(" ", "#_@#_"));
                        }

                        if (streamInfo.getLanguage() != null) {
                            mapString.append(" -metadata:s:s:");
                            mapString.append(subCount);
                            mapString.append(" language=");
                            mapString.append(streamInfo.getLanguage().replaceAll(" ", "#_@#_"));
                        }
                        subCount++;
                    }

                }
            }
        }
        IndexedItem result = new IndexedItem(mapString.toString());
        result.setIndex(subCount);
        return result;
    }

    /**
     * Returns the first codec from the format's list that appears anywhere in info as a
     * case-sensitive substring, in list order; null when the info, the list or any match is
     * missing.
     */
    public Codec detectAudioCodec(String info, FileFormat format) {
        String[] audioCodecs = audioCodecsFor(format);
        if (audioCodecs != null && info != null) {
            for (String c : audioCodecs) {
                if (info.contains(c)) {
                    return BaseCommandBuilder.parseAudioCodec(c);
                }
            }
        }

        return null;
    }

    /**
     * Detect video codec from video information.
     *
     * @param info media information
     * @param format file format
     * @return detected video codec
     */
    public Codec detectVideoCodec(String info, FileFormat format) {
        // Searching only from the first "Video: " onward keeps container or audio text before it
        // from matching.
        if (info != null && info.contains("Video: ")) {
            info = info.substring(info.indexOf("Video: ") + 7);
        }

        String[] videoCodecs = videoCodecsFor(format);
        if (videoCodecs != null && info != null) {
            for (String c : videoCodecs) {
                if (info.contains(c)) {
                    return BaseCommandBuilder.parseVideoCodec(c);
                }
            }
        }

        return null;
    }

    /**
     * Gets minimum of two specified numbers.
     *
     * @param number1 first number
     * @param number2 second number
     * @return min(number1, number2) if only both of them are number, otherwise blank string
     */
    protected String minOfStrings(String number1, String number2) {
        // Both strings must parse as integers: ("1280", "720") gives "720", while ("1280", "auto")
        // gives "".
        String answer = "";

        try {
            int num1 = Integer.parseInt(number1), num2 = Integer.parseInt(number2);
            answer = Math.min(num1, num2) + "";
        } catch (Exception ignored) {
        }

        return answer;
    }

    /**
     * Resolves output video dimensions.
     *
     * @param pInfo process information
     * @param videoResolutionToOutput resolution for video in output file
     * @param userVideoResolutionToOutput resolution selected by user for video in output file
     * @return width and height of video after calling FFMPEG
     */
    protected Pair resolveScaledDimensions(ProcessingInfo pInfo, Resolution2 videoResolutionToOutput,
                                           Resolution2 userVideoResolutionToOutput) {
        String videoWidth = null, videoHeight = null;

        // When the target has a non-empty width and height, those values are returned directly and
        // no scaling is done.
        if (videoResolutionToOutput != null && videoResolutionToOutput.getWidth() != null && videoResolutionToOutput.getHeight() != null && !videoResolutionToOutput.getWidth().isEmpty() && !videoResolutionToOutput.getHeight().isEmpty()) {
            videoWidth = videoResolutionToOutput.getHeight();
            videoHeight = videoResolutionToOutput.getWidth();
        } else {
            // Otherwise the user's resolution is scaled so its shorter side equals the target's
            // short side, with both sides rounded down to even.
            try {
                int originalWidth = Integer.parseInt(userVideoResolutionToOutput.getWidth());
                int originalHeight = Integer.parseInt(userVideoResolutionToOutput.getHeight());

                int minShortSide = Integer.parseInt(videoResolutionToOutput.getShortSide());

                // For a 1920x1080 user resolution and short side 720: 1080/1080 x 720 = 720 and
                // 1920/1080 x 720 = 1280, then & ~1 keeps them even.
                videoHeight = String.valueOf((int) (((float) originalHeight / Math.min(originalHeight, originalWidth)) * minShortSide) & ~1);
                videoWidth = String.valueOf((int) (((float) originalWidth / Math.min(originalHeight, originalWidth)) * minShortSide) & ~1);
                Resolution2 newResolution = new Resolution2(videoHeight, videoWidth, videoResolutionToOutput.getShortSide());
                // Side effect: the computed resolution is stored on the ProcessingInfo as the
                // output resolution.
                pInfo.setOutputResolution(newResolution);
                return new Pair(videoHeight, videoWidth);

            } catch (Exception e) {
                // A null or non-numeric size, including a null target resolution, ends in a Pair
                // of two nulls.
                return new Pair(null, null);
            }
        }

        return new Pair(videoWidth, videoHeight);
    }


    /**
     * Build video filters
     *
     * @param userResize whether user requested resize
     * @param skipSar whether the sample aspect ratio is left unchanged
     * @param videoWidthForResize video new width
     * @param videoHeightForResize video new height
     * @param editQuality whether rotation is applied
     * @param degree rotation degree
     * @param applyExtraFilter whether the extra filter is added
     * @param extraFilter extra filter
     * @return video filter arguments
     */
    protected String buildVideoFilters(boolean userResize, boolean skipSar,
                                       String videoWidthForResize, String videoHeightForResize, boolean editQuality, int degree, boolean applyExtraFilter, String extraFilter) {
        // Joins the scale, rotation and extra filter parts into one "-vf" argument, adding commas
        // only between parts that are non-empty.
        String videoFilterArgs = "";

        String scaleString = buildScaleFilter(userResize, skipSar, videoWidthForResize, videoHeightForResize);
        String transposeString = rotationFilter(editQuality, degree);
        String miscString = conditionalFilter(applyExtraFilter, extraFilter);

        // With all three parts empty, no "-vf" is produced and an empty string is returned.
        if (scaleString != null && !scaleString.isEmpty() || transposeString != null && !transposeString.isEmpty()
                || miscString != null && !miscString.isEmpty()) {
            videoFilterArgs = " -vf ";

            videoFilterArgs += scaleString;

            // For a scale of "scale=1280:720,setsar=1:1" and a 90-degree rotation the result is "
            // -vf scale=1280:720,setsar=1:1,transpose=1".
            if (!scaleString.isEmpty() && !transposeString.isEmpty()) {
                videoFilterArgs += ",";
            }

            videoFilterArgs += transposeString;

            // A comma goes before the extra filter only when at least one earlier part was
            // emitted.
            if (!scaleString.isEmpty() && !miscString.isEmpty() || !transposeString.isEmpty() && !miscString.isEmpty()) {
                videoFilterArgs += ",";
            }

            videoFilterArgs += miscString;
        }

        return videoFilterArgs;
    }

    /**
     * Build conditional filter
     *
     * @param allowExtra whether extra filter is allowed
     * @param extra extra filter
     * @return extra filter
     */
    protected String conditionalFilter(boolean allowExtra, String extra) {
        // Returns the extra filter text unchanged when allowed and an empty string otherwise.
        if (!allowExtra) {
            return "";
        }
        return extra;
    }

    protected String rotationFilter(boolean editQuality, int degree) {
        String filter = "";

        // if user requested rotation
        if (editQuality) {
            // transpose=1 turns 90 degrees clockwise and transpose=2 counter-clockwise, so two
            // counter-clockwise turns give 180; any other degree, or rotation not requested,
            // yields no filter.
            switch (degree) {
                case 90:
                    filter = "transpose=1";
                    break;
                case 180:
                    filter = "transpose=2,transpose=2";
                    break;
                case -90:
                    filter = "transpose=2";
                    break;
            }
        }

        return filter;
    }

    protected String buildScaleFilter(boolean userResize, boolean skipSar, String videoWidthForResize, String videoHeightForResize) {
        // Defaults to the scaleFilter field written by computeEvenScale; an explicit user resize
        // replaces it with the requested width and height.
        String scale = scaleFilter;
        if (userResize) {
            scale = " scale=" + videoWidthForResize + ":" + videoHeightForResize;
        }

        // A non-empty scale also resets the sample aspect ratio to 1:1 unless skipSar is set, e.g.
        // "scale=1282:722,setsar=1:1".
        if (!scale.isEmpty() && !skipSar) {
            scale += ",setsar=1:1";
        }
        return scale;
    }

    /**
     * Provides display name of codec
     *
     * @param audioCodec codec
     * @return display name of codec
     */
    public String codecDisplayName(Codec audioCodec) {
        // Gives readable labels for the h264 profile variants and for some encoder names; other
        // codecs use their enum name, and null returns null.
        if (audioCodec == null) return null;
        switch (audioCodec) {
            case h264baseline:
                return "h264 (baseline)";
            case h264main:
                return "h264 (main)";
            case h264high:
                return "h264 (high)";
            case h264high_l4:
                return "h264 (high) level 4.2";
            case mpeg2video:
                return "mpeg2";
            case mpeg1video:
                return "mpeg1";
            case libxvid:
                return "xvid";
            case libdivx:
                return "divx";
            case libx265:
                return "x265 (hevc)";
            default:
                return audioCodec.toString();
        }
    }

    /**
     * Provides subtitle codec arguments
     *
     * @param format output format
     * @param indexedItem subtitle streams
     * @param subtitleStreams index of the first subtitle stream
     * @return subtitle codec arguments and next subtitle stream index
     */
    protected Pair buildSubtitleCodecArgs(FileFormat format, ArrayList indexedItem, int subtitleStreams) {
        // Assigns an output subtitle codec to each checked stream, numbering them from the given
        // start index, and returns the arguments with the next free index.
        String availableSubs = "";
        if (indexedItem != null) {
            for (Object _item : indexedItem) {
                StreamInfo item = (StreamInfo) _item;
                if (item.isChecked() && BaseCommandBuilder.isSubtitleCodec(item.getCodec())) {
                    // Codecs that isSubtitleCodec accepts become webvtt for WEBM and dvdsub
                    // otherwise; the post-increment advances the index once per checked stream.
                    availableSubs += " -c:s:" + subtitleStreams++ + (format.equals(FileFormat.WEBM) ? " webvtt" : " dvdsub");
                }else if(item.isChecked() && !BaseCommandBuilder.isSubtitleCodec(item.getCodec())){
                    // Other checked streams get mov_text for the MP4-family containers, webvtt for
                    // WEBM and srt elsewhere; with start index 1 and two such streams into MP4 the
                    // result is " -c:s:1 mov_text -c:s:2 mov_text" with next index 3.
                    switch (format){
                        case MP4:
                        case MOV:
                        case M4V:
                        case GP3:
                        case F4V:
                            availableSubs += " -c:s:" + subtitleStreams++ + " mov_text";
                            break;
                        case WEBM:
                            availableSubs += " -c:s:" + subtitleStreams++ + " webvtt";
                            break;
                        default:
                            availableSubs += " -c:s:" + subtitleStreams++ + " srt";
                            break;
                    }
                }
            }
        }

        return new Pair(availableSubs, subtitleStreams);
    }

    /**
     * yuvj420p pairs with the pc (full) color range; every other pixel format, including null,
     * gets tv.
     */
    private String colorRangeFor(String pixelFormat) {
        if (PixelFormat.YUVJ420P.getValue().equals(pixelFormat)) {
            return ColorRange.PC.getValue();
        }
        return ColorRange.TV.getValue();
    }

    /**
     * Maps the selected video codec to the encoder codec with its profile and level, and sets the preset
     *
     * @param codec        selected video codec
     * @param forceLibx264 whether baseline h264 is encoded with libx264
     * @return codec information
     */
    private CodecInfo buildCodecInfo(Codec codec, boolean forceLibx264) {
        // Besides building the result, this writes the inherited preset field, which
        // buildVideoCodecArgs reads afterwards.
        CodecInfo codecInfo = new CodecInfo();
        // With forceLibx264, baseline h264 becomes libx264 with the veryfast preset, and no
        // profile or level is set.
        if (forceLibx264 && codec == Codec.h264baseline) {
            preset = "veryfast";
            codecInfo.setCodec(Codec.libx264);
            return codecInfo;
        }
        // Codecs outside the four h264 variants pass through unchanged; only libx265 sets a preset
        // (ultrafast), so for the rest the preset field keeps its earlier value.
        if (codec != Codec.h264baseline && codec != Codec.h264high && codec != Codec.h264main
                && codec != Codec.h264high_l4) {
            if (codec == Codec.libx265) {
                preset = "ultrafast";
            }
            codecInfo.setCodec(codec);
            return codecInfo;
        }
        // The h264 variants all map to the h264 encoder with profile high and level 3.0 unless
        // overridden below: main changes the profile, high_l4 the level to 4.2, and baseline uses
        // profile baseline with the ultrafast preset.
        preset = "";
        String profile = "high";
        String level = "3.0";
        switch (codec) {
            case h264high:
                preset = "superfast";
                break;
            case h264main:
                preset = "superfast";
                profile = "main";
                break;
            case h264high_l4:
                preset = "superfast";
                level = "4.2";
                break;
            case h264baseline:
                preset = "ultrafast";
                profile = "baseline";
                break;
            default:
                profile = "medium";
                break;
        }
        codecInfo.setCodec(Codec.h264);
        codecInfo.setLevel(level);
        codecInfo.setProfile(profile);
        return codecInfo;
    }

    private String hvcTagFor(Codec videoCodec, String outFormat) {
        // The hvc1 tag is added only for libx265 into MP4, MOV, M4V or GP3.
        return videoCodec == Codec.libx265 && isMp4Compatible(1, BaseCommandBuilder.parseContainerFormat(outFormat)) ? " " + new FfmpegCommand.Companion.Builder().tagVideo("hvc1").build().toArgString() : "";
    }

    /**
     * Forces the mp4 muxer when x265 video goes into an MPEG, MPG or VOB output
     *
     * @param videoCodec   selected video codec
     * @param outFormat    output format
     * @param forceLibx264 whether baseline h264 is encoded with libx264
     * @return format argument or blank string
     */
    public String hevcOutputFormatArg(Codec videoCodec, String outFormat, boolean forceLibx264) {
        // Calling this also runs buildCodecInfo, so it overwrites the preset field as a side
        // effect; the mp4 format argument is returned only for libx265 into MPEG, MPG or VOB,
        // compared case-insensitively.
        if (buildCodecInfo(videoCodec, forceLibx264).getCodec() == Codec.libx265
                && (AppUtils.equalsIgnoreCaseSafe(outFormat, FileFormat.MPEG.toString())
                || AppUtils.equalsIgnoreCaseSafe(outFormat, FileFormat.MPG.toString())
                || AppUtils.equalsIgnoreCaseSafe(outFormat, FileFormat.VOB.toString()))) {
            return " " + new FfmpegCommand.Companion.Builder().format(FileFormat.MP4.toString()).build().toArgString();
        }
        return "";
    }

    /**
     * Besides the h264 variants and libx264, libx265 is also included; these are the codecs that
     * may receive a -preset argument.
     */
    private boolean isH264Family(Codec videoCodec) {
        switch (videoCodec) {
            case libx264:
            case h264:
            case h264baseline:
            case h264main:
            case h264high:
            case h264high_l4:
            case libx265:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null format is always rejected; with editQuality 0 any other format passes, otherwise only
     * MP4, MOV, M4V and GP3 do.
     */
    private boolean isMp4Compatible(int editQuality, FileFormat outputFormat) {
        if (outputFormat == null)
            return false;
        if (editQuality == 0)
            return true;
        switch (outputFormat) {
            case MP4:
            case MOV:
            case M4V:
            case GP3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds video codec arguments followed by frame rate and video filters
     *
     * @return video codec arguments
     */
    protected String buildVideoCodecArgs(Codec videoCodec, boolean useCrf, String speedPreset, boolean resize,
                                         boolean skipSar, int bitrate, boolean useBitrate, int qscale,
                                         boolean rotate, int degree, boolean applyExtraFilter, String extraFilter,
                                         boolean changeFrameRate, String frameRate, boolean forceLibx264,
                                         String videoWidthForResize, String videoHeightForResize, String crf,
                                         String crfPreset, String pixelFormat, boolean skipLevel, String outFormat) {
        // buildCodecInfo must run first because it sets the preset field used further down in this
        // method.
        CodecInfo codecInfo = buildCodecInfo(videoCodec, forceLibx264);
        Codec codec = codecInfo.getCodec();
        String profile = codecInfo.getProfile();
        String level = codecInfo.getLevel();
        String codecArgs;
        // CRF mode ignores the mapped codec except to choose libx265 over libx264, and takes the
        // preset from crfPreset, not from the preset field.
        if (useCrf) {
            codecArgs = (codec == Codec.libx265 ? "libx265" : "libx264") + " -crf " + crf;
            codecArgs += " -preset " + crfPreset;
        } else {
            // xvid and divx are encoded with the mpeg4 encoder plus a FourCC tag, and av1 uses
            // libaom-av1 with cpu-used 6.
            if (codec == Codec.libxvid) {
                codecArgs = "mpeg4 -vtag xvid";
            } else if (codec == Codec.libdivx) {
                codecArgs = "mpeg4 -vtag DIVX";
            } else if (codec == Codec.av1) {
                codecArgs = "libaom-av1 -cpu-used 6";
            } else {
                codecArgs = codec.toString();
            }
            // Only the h264 encoder gets a profile, and its level is left out when skipLevel is
            // set.
            if (codec == Codec.h264) {
                codecArgs += " -profile:v " + profile;
                if (!skipLevel) {
                    codecArgs += " -level " + level;
                }
            }
            // The pixel format and its matching color range are added only for the h264-family
            // encoders.
            if (codec == Codec.libx264 || codec == Codec.libx265 || codec == Codec.h264) {
                String colorRange = colorRangeFor(pixelFormat);
                codecArgs += " " + new FfmpegCommand.Companion.Builder().pixelFormat(pixelFormat).colorRange(colorRange).build().toArgString();
            }
            // A positive bitrate with useBitrate gives "-b:v Nk", e.g. 2000 becomes " -b:v 2000k";
            // otherwise encoders other than h264, libx264, libx265 and av1 get a fixed qscale.
            if (useBitrate && bitrate > 0) {
                codecArgs += String.format(Locale.US, " -b:v %dk", bitrate);
            } else if (codec != Codec.h264 && codec != Codec.libx264 && codec != Codec.libx265 && codec != Codec.av1) {
                codecArgs += " -qscale:v " + qscale;
            }
            // libx264 always gets crf 26, even alongside a bitrate, while libx265 gets crf 30 only
            // when no bitrate is used.
            if (codec == Codec.libx264) {
                codecArgs += " -crf 26";
            } else if (codec == Codec.libx265 && !useBitrate) {
                codecArgs += " -crf 30";
            }
            // The preset is added only when it is non-empty and the caller's speed preset is given
            // and isn't "medium".
            if (isH264Family(codec) && !preset.isEmpty() && speedPreset != null && !speedPreset.equalsIgnoreCase("medium")) {
                codecArgs += " -preset " + preset;
            }
        }
        // The hvc1 tag is appended in both the CRF and non-CRF paths.
        codecArgs += hvcTagFor(codec, outFormat);
        // Frame rate and filters always come last; h264main at 2000k with the fast speed preset
        // and no frame-rate change gives "h264 -profile:v main -level 3.0", the pixel format
        // arguments, " -b:v 2000k -preset superfast" and then any filters.
        return codecArgs + (changeFrameRate ? " -r " + frameRate : "")
                + buildVideoFilters(resize, skipSar, videoWidthForResize, videoHeightForResize, rotate, degree,
                applyExtraFilter, extraFilter);
    }
}
