/*
 * Builds the ffmpeg argument array for one video conversion job from a ProcessingInfo.
 * buildFfmpegArgs works out the target resolution, frame rate and codecs. It decides whether the
 * video and audio streams are stream-copied or re-encoded, and writes the chosen values back into
 * ProcessingInfo and BatchManager. It then joins stream-map text, the container-specific codec
 * arguments from buildOutputArgs and any extra inputs into a single token array. buildStreamMap
 * supplies the subtitle codec arguments, and concatNonEmpty decides whether they are kept together
 * with the subtitle maps.
 */
package app.ffmpeg2;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.model.IndexedItem;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ffmpeg.BaseCommandBuilder;
import app.subtitle.SubtitleOptions;
import app.util.SafPathHelper;
import app.util.AppUtils;

/**
 * Video-specific command builder; the copy, codec and filter helpers it calls, and the
 * bitstreamFilter and asyncOption fields, come from CommandBuilder.
 */
public class VideoCommandBuilder extends CommandBuilder{
    /**
     * Shared instance, created lazily on the first getInstance call and returned unchanged on
     * every later call.
     */
    private static VideoCommandBuilder instance;
    public static VideoCommandBuilder getInstance() {
        if(instance == null) {
            instance = new VideoCommandBuilder();
        }

        return instance;
    }

    /**
     * Returns ffmpeg argument tokens in three parts: external subtitle input options, then
     * external audio input options, then maps and output arguments. As side effects it mutates
     * processingInfo (dimensions, scaled resolution, output codecs, stream counts, flags) and
     * BatchManager. Any audioStreamSize other than 0 or 180, such as 90 or 270, swaps the stored
     * dimensions first.
     */
    public String[] buildFfmpegArgs(Context context, ProcessingInfo processingInfo, FileFormat mmsFileFormat,
                                    FileFormat fileFormat, int audioStreamSize, boolean isPngInput) {
        // Media info text; it is searched below for the "Video:" and "Audio:" lines and is also
        // passed to several helpers.
        String currentStat = processingInfo.getMediaInfo();
        String oldFrameRate = processingInfo.getAudioBitrate();
        String newFrameRate = processingInfo.getOriginalAudioBitrate();
        // The swap happens before any resolution is read, so everything below sees the swapped
        // width and height.
        if (audioStreamSize != 0 && audioStreamSize != 180) {
            processingInfo.swapDimensions();
        }

        Resolution2 inputRes = processingInfo.getInputResolution();
        Resolution2 newRes = processingInfo.getOutputResolution();

        // Without a stored input resolution, one is built from the raw width and height, with
        // minOfStrings of the two as its label.
        if(inputRes == null)
            inputRes = new Resolution2(processingInfo.getInputWidth(), processingInfo.getInputHeight(), minOfStrings(processingInfo.getInputWidth(), processingInfo.getInputHeight()));

        // A missing output resolution gets empty width and height and takes its label from
        // getResolutionLabel.
        if(newRes == null)
            newRes = new Resolution2("", "", processingInfo.getResolutionLabel());

        // A null label or "original" in any case means the output keeps the input resolution.
        if(newRes.getResolution() == null || newRes.getResolution().equalsIgnoreCase("original"))
            newRes = inputRes;

        Pair<String, String> scaledR  = resolveScaledDimensions(processingInfo, newRes, inputRes);

        String newWidth = scaledR.getFirst();
        String newHeight = scaledR.getSecond();

        // The scaled resolution is the smaller side, e.g. 1280 by 720 gives 720; it stays 0 when
        // either side is not an integer string, such as an empty one.
        int scaleResolution = 0;
        try {
            scaleResolution = Math.min(Integer.parseInt(newWidth), Integer.parseInt(newHeight));
        } catch (NumberFormatException e) {}

        processingInfo.setScaledResolution(new Resolution2(newWidth, newHeight, String.valueOf(scaleResolution)));

        String oldSpf = processingInfo.getSourceFrameRate();
        String selectedSpf;

        // "original" falls back to the source frame rate; any other selection, including null, is
        // used as it stands.
        if(processingInfo.getSelectedFrameRate() != null && processingInfo.getSelectedFrameRate().equalsIgnoreCase("original")){
            selectedSpf = oldSpf;
        } else {
            selectedSpf = processingInfo.getSelectedFrameRate();
        }
        int newBitrate = processingInfo.getVideoBitrate();
        int newCrf = processingInfo.getCrf();
        Codec videoSelectedCodec = processingInfo.getVideoCodec();
        Codec audioSelectedCodec = processingInfo.getAudioCodec();
        // screenRecorderMode is true only for the VIDEO_CUTTER processor type.
        boolean screenRecorderMode = (processingInfo.getProcessorType()!= null) && (processingInfo.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CUTTER);


        // A missing video codec becomes RECOMMENDED and also sets encoding mode 4; a missing audio
        // codec only becomes RECOMMENDED.
        if(videoSelectedCodec == null){
            videoSelectedCodec = Codec.RECOMMENDED;
            processingInfo.setEncodingMode(4);
        }

        if(audioSelectedCodec == null){
            audioSelectedCodec = Codec.RECOMMENDED;
        }

        // CRF mode forces isPngInput, which feeds the copy decision and later makes wantTranscode
        // true on both codec branches.
        if(processingInfo.isCrfMode()) {
            isPngInput = true;
        }

        // Takes the text from just after "Video:" up to the next newline, e.g. "Video: h264 ...\n"
        // gives " h264 ...". Any exception from the substring call leaves it empty.
        String videoStat = "";
        try{
            videoStat = currentStat.substring(currentStat.indexOf("Video:")+6,currentStat
                    .indexOf("\n",currentStat.indexOf("Video:")));
        } catch (Exception e) {}

        computeEvenScale(inputRes.getWidth(), inputRes.getHeight());
        // This is only the wish to copy; resolveVideoCodec below may override it, and its Boolean
        // (willCopyVideo) is what the rest of the method uses.
        boolean wantCopyVideo = shouldCopyVideo(processingInfo.isFastMode(),
                videoStat,
                fileFormat,
                processingInfo.isFlipHorizontal(),
                processingInfo.isFlipVertical(),
                processingInfo.getRotation(),
                processingInfo.getCropInfo(),
                isPngInput,
                inputRes,
                newRes,
                videoSelectedCodec,
                oldSpf,
                selectedSpf);
        Codec oldVideoCodec = detectVideoCodec(videoStat, fileFormat);
        Pair<Codec, Boolean> videoCodAndCopyPair = resolveVideoCodec(processingInfo, fileFormat, videoSelectedCodec, wantCopyVideo, oldVideoCodec);

        Codec videoCodec = videoCodAndCopyPair.getFirst();
        boolean willCopyVideo = videoCodAndCopyPair.getSecond();
        String newSpf  = fixFrameRate(willCopyVideo, videoCodec,oldSpf,selectedSpf);

        // useTag decides, in several container branches, whether bitstreamFilter is appended to
        // "-vcodec copy".
        boolean useTag = applyBitstreamFilter(fileFormat, currentStat);


        boolean changeSize = !(inputRes.isSameAs(newRes) );

        // True only when both rates are non-null and differ ignoring case, e.g. "30" against
        // "29.97".
        boolean changeSpf = false;
        if(oldSpf!=null && newSpf!=null && !oldSpf.equalsIgnoreCase(newSpf))
            changeSpf = true;

        // True only when both stored values are non-null and differ; it is later passed in
        // buildOutputArgs' setFontSz slot, where it adds " -b:a <rate>k".
        boolean setFps = false;
        if(newFrameRate!=null && oldFrameRate!=null && !newFrameRate.equalsIgnoreCase(oldFrameRate))
            setFps = true;

        boolean wantTranscode = needsDownscale(inputRes.getResolution(),
                newRes.getResolution(),isPngInput);

        // For libx265 the needsDownscale result is replaced by the png/CRF flag alone; other
        // codecs transcode if either one says so.
        if(videoCodec == Codec.libx265) {
            wantTranscode = isPngInput;
        } else {
            wantTranscode = wantTranscode | (isPngInput) ;
        }

        int strBitrate = computeScaledBitrate(inputRes.getResolution(),
                newRes.getResolution(),
                newBitrate,
                newCrf, changeSize);

        String audioStat = "";

        // Same extraction as for video, between "Audio:" and the next newline; it stays empty on
        // any exception.
        try{
            audioStat = currentStat.substring(currentStat.indexOf("Audio:")+6,currentStat
                    .indexOf("\n",currentStat.indexOf("Audio:")));
        } catch (Exception e) {}

        // Audio is copied only if both the internal and the external audio streams pass
        // shouldCopyAudio; the non-short-circuit & evaluates both calls.
        boolean wantCopyAudio = shouldCopyAudio(processingInfo.isAudioUnchanged(),
                processingInfo.getAudioStreams(), currentStat,  fileFormat, newFrameRate,oldFrameRate);
        wantCopyAudio = wantCopyAudio & shouldCopyAudio(processingInfo.isAudioUnchanged(),
                processingInfo.getExternalAudioStreams(), currentStat,  fileFormat, newFrameRate,oldFrameRate);


        // NONE is mapped to FAST before codec resolution, so the audio codec is never NONE from
        // here on.
        Codec audioCodec = audioSelectedCodec == Codec.NONE ? Codec.FAST : audioSelectedCodec;
        Codec oldAudioCodec = detectAudioCodec(audioStat, fileFormat);

        Pair<Codec, Boolean> audioCodAndCopyPair = resolveAudioCodec(processingInfo,audioCodec, fileFormat, wantCopyAudio, oldAudioCodec);

        audioCodec = audioCodAndCopyPair.getFirst();
        boolean copyAudio = audioCodAndCopyPair.getSecond();
        // Runs before buildOutputArgs, whose container branches append asyncOption to the audio
        // arguments.
        setAsyncOption(currentStat, copyAudio);
        // The returned name is the audio map text, and the index is the next audio output index
        // that the external-audio metadata continues from.
        IndexedItem indexBuilder = buildAudioMapArgs(processingInfo.getAudioOperationType(), processingInfo.getAudioStreams());
        StringBuilder stringBuilder = new StringBuilder(indexBuilder.getName());
        int index = indexBuilder.getIndex();

        // Same for subtitles; subIndex is the next subtitle output index and grows as external
        // subtitles are added.
        indexBuilder = buildSubtitleStreamArgs(processingInfo.isSubtitleDisabled(), processingInfo.getSubtitleOption(), processingInfo.getSubtitleOperationType(), processingInfo.getSubtitleStreams());
        StringBuilder streamBuilder = new StringBuilder(indexBuilder.getName());
        int subIndex = indexBuilder.getIndex();

        String videoExtraInfo = buildStreamMap(processingInfo, fileFormat);

        // When copying, the reported codec is the one detected in the source, which may be null;
        // otherwise it is the codec chosen for encoding.
        Codec shownCodec = willCopyVideo ? oldVideoCodec == null ? null : oldVideoCodec : videoCodec;
        String shownCodecName = codecDisplayName(shownCodec);
        String finalAudioCodec = audioCodec.toString();
        // When audio is copied and at least one internal stream exists, the first stream's codec
        // string is reported instead of the enum name.
        if(copyAudio && processingInfo.getAudioStreams() != null && processingInfo.getAudioStreams().size() >= 1) {
            finalAudioCodec = processingInfo.getAudioStreams().get(0).getCodec();
        }
        processingInfo.setOutputBitrate(strBitrate);
        processingInfo.setVideoCopied(willCopyVideo);
        processingInfo.setOutputVideoCodec(shownCodecName);
        processingInfo.setOutputAudioCodec(finalAudioCodec);
        processingInfo.setOutputFrameRate(newSpf);

        BatchManager.getInstance().setVideoCodec(shownCodecName);
        BatchManager.getInstance().setAudioCodec(finalAudioCodec);

        // The bitrate is reported only for a real re-encode, not a copy, and only outside CRF
        // mode.
        if(wantTranscode && !willCopyVideo && !processingInfo.isCrfMode()) {
            BatchManager.getInstance().setVideoBitrate(String.valueOf(strBitrate));
        }

        // For mp2 the " -b:a" bitrate argument is suppressed.
        if(audioCodec == Codec.mp2) {
            setFps = false;
        }
        // Arguments are positional: changeSize fills the setSpf slot, setFps fills setFontSz, and
        // changeSpf fills setFps.
        String[] output = buildOutputArgs(processingInfo, willCopyVideo, copyAudio, mmsFileFormat, fileFormat, setFps, changeSize,
                strBitrate,wantTranscode, useTag, videoCodec, audioCodec,
                currentStat, changeSpf, newSpf, screenRecorderMode, newWidth, newHeight);


        // Element 0 holds the video and container arguments and element 1 the audio arguments.
        String finalCommand = output[0]+output[1];



        // Counts checked subtitle streams; a TYPE_DEFAULT_STREAM operation below replaces the
        // count with 1, and the audio count is handled the same way.
        int videoStreamCount = 0;
        if(processingInfo.getSubtitleStreams() != null) {
            for(StreamInfo streamInfo : processingInfo.getSubtitleStreams()) {
                if(streamInfo.isChecked()) {
                    videoStreamCount++;
                }
            }
        }
        int audioStreamCount = 0;
        if(processingInfo.getAudioStreams() != null) {
            for(StreamInfo streamInfo : processingInfo.getAudioStreams()) {

                if(streamInfo.isChecked()) {
                    audioStreamCount++;
                }
            }
        }

        videoStreamCount = processingInfo.getSubtitleOperationType() == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM ? 1 : videoStreamCount;
        audioStreamCount = processingInfo.getAudioOperationType() == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM ? 1 : audioStreamCount;

        processingInfo.setSubtitleStreamCount(videoStreamCount);
        processingInfo.setAudioStreamCount(audioStreamCount);

        List<String> baseSubCommand = new ArrayList<>();
        StringBuilder fileReapplyCommandBuilder =new StringBuilder();
        int subCount = 0;
        // External subtitles are taken only while subtitles are not disabled.
        if (processingInfo.getExternalSubtitleStreams() != null && !processingInfo.isSubtitleDisabled()) {
            int intNewWidth = AppUtils.parseIntSafe(newWidth);
            int intNewHeight = AppUtils.parseIntSafe(newHeight);
            int minVal = Math.min(intNewWidth, intNewHeight);

            for (StreamInfo streamInfo : processingInfo.getExternalSubtitleStreams()) {
                // Streams that BaseCommandBuilder.isSubtitleCodec accepts are taken only when the smaller
                // scaled side is at least 576. Other checked streams are always taken.
                if (! BaseCommandBuilder.isSubtitleCodec(streamInfo.getCodec()) || minVal >= 576) {
                    if (streamInfo.isChecked()) {

                        // Input options such as -sub_charenc and the SubtitleOptions arguments are
                        // added before "-i" because ffmpeg applies them to the input that follows.
                        if (streamInfo.getSubCharEnc() != null && !streamInfo.getSubCharEnc().isEmpty()) {
                            baseSubCommand.add("-sub_charenc");
                            baseSubCommand.add(streamInfo.getSubCharEnc());
                        }
                        if(BaseCommandBuilder.isSubtitleCodec(streamInfo.getCodec())) {
                            baseSubCommand.addAll(Arrays.asList(new SubtitleOptions.Builder().setSize(intNewWidth, intNewHeight).build()));
                        }
                        baseSubCommand.add("-i");
                        baseSubCommand.add(SafPathHelper.readSafPathFromString(streamInfo.getExternalInputPath(), streamInfo.getFileFormat()));
                        // Spaces become "#_@#_" so that the value stays a single token when the
                        // command is split on spaces at the end; the metadata index continues from
                        // the internal subtitle count.
                        if (streamInfo.getTitle() != null) {
                            fileReapplyCommandBuilder.append(" -metadata:s:s:").append(subIndex).append(" title=")
                                    .append(streamInfo.getTitle().replaceAll(" ", "#_@#_"));
                        }
                        if (streamInfo.getLanguage() != null) {
                            fileReapplyCommandBuilder.append(" -metadata:s:s:").append(subIndex).append(" language=")
                                    .append(streamInfo.getLanguage().replaceAll(" ", "#_@#_"));
                        }
                        subIndex++;
                        subCount++;
                    }
                }
            }
            // External subtitle inputs come right after the main input 0, so they are numbered 1
            // to subCount; e.g. two give " -map 1? -map 2?", and the "?" makes each map optional.
            if (subCount > 0) {
                for (int i = 1; i <= subCount; i++) {
                    streamBuilder.append(" -map ").append(i).append("?");
                }
                streamBuilder.append(fileReapplyCommandBuilder.toString());
            }
        }


        StringBuilder audioMetadataBuilder = new StringBuilder();
        List<String> audioInputCmdBuilder = new ArrayList<>();
        int extraAudioCount = 0;
        // Each checked external audio input is looped without end by "-stream_loop -1"; the "-t"
        // added below bounds the output length.
        if(processingInfo.getExternalAudioStreams() != null) {
            for(StreamInfo streamInfo: processingInfo.getExternalAudioStreams()) {
                if(streamInfo.isChecked()) {
                    audioInputCmdBuilder.add("-stream_loop");
                    audioInputCmdBuilder.add("-1");
                    audioInputCmdBuilder.add("-i");
                    audioInputCmdBuilder.add(SafPathHelper.readSafPathFromString(streamInfo.getExternalInputPath(), streamInfo.getFileFormat()));
                    if(streamInfo.getTitle()!= null) {
                        audioMetadataBuilder.append(" -metadata:s:a:").append(index)
                                .append(" title=").append(streamInfo
                                        .getTitle().replaceAll(" ", "#_@#_"));
                    }
                    if(streamInfo.getLanguage() != null) {
                        audioMetadataBuilder.append(" -metadata:s:a:").append(index)
                                .append(" language=").append(streamInfo
                                        .getLanguage().replaceAll(" ", "#_@#_"));
                    }
                    index++;
                    extraAudioCount++;
                }
            }

            // Audio inputs follow the subtitle inputs, so numbering starts at subCount + 1; e.g.
            // subCount 2 and one audio file give " -map 3:a?".
            if(extraAudioCount > 0) {
                for(int i = subCount + 1; i <= extraAudioCount+subCount; i++) {
                    stringBuilder.append(" -map ").append(i).append(":a?");
                }
                stringBuilder.append(audioMetadataBuilder.toString());
            }
        }

        // The job counts as multi-audio when the audio output index passed 1 or there is more than
        // one internal audio stream.
        processingInfo.setMultipleAudio(index > 1 || (processingInfo.getAudioStreams() != null && processingInfo.getAudioStreams().size() > 1));
        processingInfo.setHasSubtitles(subIndex > 0);

        // "-an" is used only when there is neither an audio index nor any audio map text.
        if(index == 0  && stringBuilder.toString().isEmpty()) {
            stringBuilder.append(" -an");
        }
        // Without subtitles "-sn" is used. Otherwise concatNonEmpty keeps the subtitle maps only
        // if buildStreamMap returned non-empty codec text, and yields an empty string otherwise.
        if(subIndex == 0 && streamBuilder.toString().isEmpty()) {
            streamBuilder = new StringBuilder().append(" -sn");
        } else {
            streamBuilder = new StringBuilder(concatNonEmpty(streamBuilder.toString(), videoExtraInfo));
        }

       // The order is subtitle arguments, audio maps, an optional map of input 0's first video
       // stream, and then the codec and output arguments.
       finalCommand = streamBuilder.toString()+stringBuilder.toString()+" -map 0:v:0?"+finalCommand;
        // Any external input adds the job duration in milliseconds, e.g. 90000 gives " -t
        // 90000ms", which stops the looped audio from running on without end.
        if(extraAudioCount > 0 || subCount > 0) {

            finalCommand = " -t "+processingInfo.getDurationMs()+"ms " + finalCommand;
        }

        // Extra arguments are appended as raw text and go through the same whitespace split.
        if(processingInfo.getExtraArgs() != null && !processingInfo.getExtraArgs().isEmpty()) {
            finalCommand = finalCommand + processingInfo.getExtraArgs();
        }

        // Collapses runs of whitespace and splits on single spaces, so any argument that contains
        // a space ends up as several tokens.
        String[] ffmpegCommand = finalCommand.trim().replaceAll("\\s{2,}", " ").split(" ");

        // external subtitle inputs first, then external audio inputs, then the remaining arguments
        String extraCommand[] = new String[ffmpegCommand.length + audioInputCmdBuilder.size() + baseSubCommand.size()];
        // With, for example, 4 subtitle tokens and 4 audio tokens, slots 0 to 3 hold subtitle
        // options, 4 to 7 hold audio options, and slot i from 8 on holds ffmpegCommand[i - 8].
        for(int index1 = 0; index1 < extraCommand.length; index1++) {
            if(index1 < baseSubCommand.size()) {
                extraCommand[index1] = baseSubCommand.get(index1);
            } else if(index1 - baseSubCommand.size() < audioInputCmdBuilder.size()) {
                extraCommand[index1] = audioInputCmdBuilder.get(index1-baseSubCommand.size());
            } else {
                extraCommand[index1] = ffmpegCommand[index1 - audioInputCmdBuilder.size() - baseSubCommand.size()];
            }
        }
        return extraCommand;
    }

    /**
     * Returns an empty string when subtitles are disabled. Otherwise it gives the codec arguments
     * for the internal subtitle streams starting at index 0, followed by those for the external
     * ones starting at the index the first call returned, so the numbering runs on.
     */
    private String buildStreamMap(ProcessingInfo processingInfo, FileFormat fileFormat) {
        if(processingInfo.isSubtitleDisabled()) {
            return "";
        }
        Pair<String, Integer> subPair = buildSubtitleCodecArgs(fileFormat, processingInfo.getSubtitleStreams(), 0);
        return subPair.getFirst() + buildSubtitleCodecArgs(fileFormat, processingInfo.getExternalSubtitleStreams(), subPair.getSecond()).getFirst();
    }

    /**
     * Returns a + b only when both are non-empty and an empty string otherwise; a must be
     * non-null, because isEmpty is called on it directly.
     */
    public String concatNonEmpty(String a, String b) {

        if (!a.isEmpty() && b != null && !b.isEmpty()) {
            return a + b;
        }
        return "";
    }



    /**
     * Returns a two-element array of video/container arguments and audio arguments, or {" ", ""}
     * when either format is null. setFontSz controls " -b:a", setSpf is forwarded as the first
     * flag to the filter and codec helpers, and setFps adds " -r" for WEBM.
     */
    public String[] buildOutputArgs(ProcessingInfo processingInfo, boolean copyVideo,
                                    boolean copyAudio, FileFormat mmsFileFormat, FileFormat fileFormat,
                                    boolean setFontSz, boolean setSpf, int newBitrate,
                                    boolean wantTranscode, boolean useTag, Codec videoSelectedCodec,
                                    Codec audioSelectedCodec, String stats,
                                    boolean setFps, String newSpf, boolean screenRecorderMode,
                                    String newWidth, String newHeight) {
        if(mmsFileFormat == null || fileFormat == null) {
            return new String[] {" ", ""};
        }
        // In CRF mode the WEBM branch switches to libvpx-vp9 with the dynamic CRF and preset.
        boolean isAudioOnly = processingInfo.isCrfMode();
        String audioRate = processingInfo.getAudioBitrate();
        String preset = processingInfo.getEncoderPreset();
        int crf = processingInfo.getQscale();
        boolean disableAudio = processingInfo.isAudioDisabled();
        String dynamicCrf = processingInfo.getCrfValue();
        String dynamicPreset = processingInfo.getCrfPreset();
        boolean copyMetadata = processingInfo.isCopyMetadata();
        boolean isVertical = processingInfo.isFlipVertical();
        int sdCardData = processingInfo.getRotation();
        boolean isHorizontal = processingInfo.isFlipHorizontal();
        String sdCardPath = processingInfo.getVideoFilter();
        boolean useVideoBitrate = processingInfo.isVideoBitrateMode();
        String pixelFormat = chooseOutputPixelFormat(processingInfo.getMediaInfo());
        // A channel label that yields 0 channels falls back to stereo (2).
        int channels = AppUtils.channelCountFromLabel(resolveChannelLayout(processingInfo.getChannelSelection(), audioSelectedCodec).getLabel());
        if(channels == 0) {
            channels = 2;
        }
        // Vorbis bitrates below 45 are raised to 45; a non-numeric rate throws inside the try and
        // leaves audioRate unchanged.
        try {
            if(audioSelectedCodec == Codec.vorbis && Integer.parseInt(audioRate) < 45) {
                audioRate = "45";
            }
        } catch (Exception ignored) {}
        // The subtitle option flag and value are forwarded to buildVideoCodecArgs as its last two
        // arguments.
        boolean useCuda = processingInfo.isSubtitleOptionEnabled();
        String cuda = processingInfo.getSubtitleOption();

        String afterCodecArgs = buildVideoCodecArgs
                (videoSelectedCodec, isAudioOnly, preset, setSpf,
                        useVideoBitrate, newBitrate, wantTranscode, crf, isVertical, sdCardData,
                        isHorizontal, sdCardPath, setFps, newSpf, screenRecorderMode,
                        newWidth, newHeight,
                        dynamicCrf, dynamicPreset, pixelFormat, useCuda, cuda);
        // reapplyMetaTag is an empty-string filler used for "no argument", and channels1 is the 48
        // kHz sample-rate argument.
        String channels1 = " -ar 48000", reapplyMetaTag = "";
        switch (fileFormat) {
            // MP4 and F4V set "-f" from the lowercase enum name. A re-encoded audio stream gets "
            // -ar 48000" unless the codec is aac or isAudioBitrateSufficient(stats) holds.
            case MP4:
            case F4V:
                return new String[] {" -f " + fileFormat.toString().toLowerCase(Locale.US) + " -vcodec "
                        + ((copyVideo ? "copy" + (useTag ? bitstreamFilter : reapplyMetaTag) : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag)),

                        (disableAudio ? reapplyMetaTag : " -acodec " + (copyAudio ? "copy" : (audioSelectedCodec
                                + " -ac " + channels + ((audioSelectedCodec == Codec.aac
                                || isAudioBitrateSufficient(stats) ? reapplyMetaTag : channels1)
                                + asyncOption))) + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag)) + " "

                };
            // For MKV, vorbis and opus get "-strict -2", and asyncOption is appended even when the
            // audio is copied.
            case MKV:
                return new String[]{" -vcodec "+((copyVideo ? "copy" + (useTag ? bitstreamFilter : reapplyMetaTag) : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag)),
                        (disableAudio?reapplyMetaTag:" -acodec " + (copyAudio ? "copy" : audioSelectedCodec +
                                " -ac " + channels +  (audioSelectedCodec == Codec.vorbis
                                || audioSelectedCodec == Codec.opus ? " -strict -2" : reapplyMetaTag) +
                                (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag)) + asyncOption) + " "};


            // 3GP output always forces "-f 3gp".
            case GP3:
                return new String[] {" -f 3gp -vcodec "+ ((copyVideo ? "copy"
                        + (useTag ? bitstreamFilter : reapplyMetaTag) : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag)),
                        ((disableAudio ? reapplyMetaTag : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec +
                                " -ac " + channels + (setFontSz ? (" -b:a "+audioRate+"k"): reapplyMetaTag) +
                                asyncOption)) + " ")
                };

            // MOV adds "-movflags use_metadata_tags" alongside the global metadata map.
            case MOV:
                return new String[] {" -vcodec " +(( copyVideo ? "copy" + (useTag ? bitstreamFilter : reapplyMetaTag) : afterCodecArgs)
                        + (copyMetadata ? (" -map_metadata 0:g" + " -movflags use_metadata_tags") : reapplyMetaTag)),
                        ((disableAudio ? reapplyMetaTag : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec +
                                " -ac " + channels + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag) + asyncOption)) + " ")
                };
            // VOB takes its prefix from hevcOutputFormatArg, applies no bitstream filter on copy,
            // and appends " -ar 48000" whenever audio is enabled, copied or not.
            case VOB:
                return new String[] {hevcOutputFormatArg(videoSelectedCodec, fileFormat.toString(), screenRecorderMode)+ " -vcodec "
                        + (copyVideo ? "copy" : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec
                                + " -ac " + channels + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag) +  asyncOption) + " -ar 48000") + " ")
                };

            // M4V fixes the sample rate only for ac3 audio.
            case M4V:
                return new String[]{" -vcodec " + (copyVideo ? "copy" : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec +
                                " -ac " + channels + (audioSelectedCodec == Codec.ac3 ? channels1 : reapplyMetaTag) +
                                (setFontSz ? (" -b:a "+ audioRate+"k") : reapplyMetaTag) + asyncOption)) + " ")
                };

            // FLV appends " -ar 44100" whenever audio is enabled, even when it is copied.
            case FLV:
                return new String[] {" -vcodec " + (copyVideo ? "copy" : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio?reapplyMetaTag:" -acodec " + (copyAudio?"copy": audioSelectedCodec +
                                " -ac " + channels + (setFontSz?(" -b:a "+ audioRate+"k"): reapplyMetaTag) +  asyncOption)+ " -ar 44100") + " ")
                };

            // AVI copy also adds HEVC_COPY_TAG when the source codec string equals "hevc" ignoring
            // case; opus audio gets "-strict -2".
            case AVI:
                return new String[] {" -vcodec "+(copyVideo?"copy"
                        + (useTag ? bitstreamFilter : reapplyMetaTag) + ((processingInfo.getSourceVideoCodec() != null
                        && (processingInfo.getSourceVideoCodec().equalsIgnoreCase(Codec.hevc.toString()))) ? (
                        CommandConstants.HEVC_COPY_TAG) : "") : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag
                                : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec
                                + " -ac " + channels + (audioSelectedCodec == Codec.opus ? " -strict -2" : reapplyMetaTag)
                                + (setFontSz ? (" -b:a "+ audioRate+"k") : reapplyMetaTag) + asyncOption)) + " ")
                };

            // MPG and MPEG share the VOB prefix logic but set no fixed sample rate.
            case MPG:
            case MPEG:
                return new String[]{hevcOutputFormatArg(videoSelectedCodec, fileFormat.toString(), screenRecorderMode)+" -vcodec "
                        + (copyVideo ? "copy" : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag
                                : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec
                                + " -ac " + channels + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag)
                                + asyncOption)) + " ")
                };
            // WEBM builds its video arguments itself rather than using afterCodecArgs. A transcode
            // with a positive bitrate gives e.g. " -b:v 2500k", otherwise outside CRF mode it uses
            // " -qscale:v <crf>", and av1 is named libaom-av1.
            case WEBM:
                return new String[] {" -vcodec " + (copyVideo ? "copy" : ((isAudioOnly ? "libvpx-vp9 -crf " + dynamicCrf
                                + " -preset " + dynamicPreset : (videoSelectedCodec == Codec.av1 ? "libaom-av1" : videoSelectedCodec))
                                + ((wantTranscode && !isAudioOnly) ? (newBitrate > 0 ? String.format(Locale.US, " -b:v %dk", newBitrate) : reapplyMetaTag)
                                : (!isAudioOnly ? (" -qscale:v " + crf) : reapplyMetaTag))
                                + buildVideoFilters(setSpf, useVideoBitrate, newWidth, newHeight, isVertical,
                                sdCardData, isHorizontal, sdCardPath)
                                + (setFps ? (" -r " + newSpf) : reapplyMetaTag)))
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        (disableAudio?reapplyMetaTag:" -acodec "+ (copyAudio?"copy": audioSelectedCodec+" -strict -2" +
                                " -ac " + channels+ (setFontSz? (" -b:a "+ audioRate+"k") : reapplyMetaTag)
                                +  asyncOption)) + " "

                };

            // TS and MTS fix 48 kHz only when the audio is re-encoded.
            case MTS:
            case TS:
                return new String[] {" -vcodec " + (copyVideo ? "copy" + (useTag ? bitstreamFilter : reapplyMetaTag): afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag
                                : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec
                                + " -ac " + channels + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag) +
                                " -ar 48000" + asyncOption))
                                + " ")
                };

            // WMV places " -ar 48000" before the optional audio bitrate.
            case WMV:
                return new String[] {" -vcodec " + (copyVideo ? "copy" : afterCodecArgs)
                        + (copyMetadata ? " -map_metadata 0:g" : reapplyMetaTag),
                        ((disableAudio ? reapplyMetaTag
                                : " -acodec " + (copyAudio ? "copy" : audioSelectedCodec
                                + " -ac " + channels + " -ar 48000" + (setFontSz ? (" -b:a "+audioRate+"k") : reapplyMetaTag) +
                                asyncOption))
                                + " ")
                };
            // Other formats get only the video filter string, with no "-vcodec" or "-acodec"
            // arguments.
            default:
                Log.d("video_c", "executing here");

                return new String[] {buildVideoFilters(setSpf, useVideoBitrate, newWidth, newHeight, isVertical,
                        sdCardData, isHorizontal, sdCardPath), "" + " "};
        }
    }


}
