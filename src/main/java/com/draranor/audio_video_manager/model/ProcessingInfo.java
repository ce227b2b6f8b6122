/*
 * Carries one ffmpeg job's settings from the screen that starts the job to the command builders,
 * which read the settings through getters and write back what they decide: the command line,
 * output codecs, scaled resolution and output uri. Each constructor fills only the fields for one
 * kind of job and leaves the rest at Java defaults, except the two stream operations (add all),
 * accurateSeek (true), outputCount (1) and outputSizes (empty list). Many getters and setters are
 * aliases over a single field, so a write through one name changes what every alias returns. Most
 * constructors that take a Uri leave inputPath null.
 */
package com.draranor.audio_video_manager.model;

import android.net.Uri;

import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Everything one ffmpeg job needs: input and output, encoder settings and the values the command
 * builders write back (the command line, chosen codecs). Input given as a plain path also gets a
 * file Uri, so the builders can always read the input through its Uri. Several getters are other
 * names the builders use for the same value.
 */
public class ProcessingInfo {
    /**
     * Set directly by the Uri constructors, or derived from inputPath by setInputPath; null until
     * one of them runs.
     */
    private Uri inputUri;
    /**
     * Stays null for jobs built from a Uri alone: the probe and extraction jobs, the
     * audio-from-video job, a multi-step audio step and the video cutter.
     */
    private String inputPath;
    /**
     * Returned unchanged by getInputExtension, getInputFormat, getInputSource and getInputName.
     */
    private String inputExtension;
    private Uri outputUri;
    private String outputPath;
    /**
     * Only the audio cutter's save constructor sets this; when it is null, getOutputFormat uses
     * the extension of outputPath.
     */
    private String outputFormat;
    private String outputName;
    private String displayName;
    /**
     * Stored as the caller's own list, not a copy, so later changes the caller makes to it show up
     * in the job.
     */
    private ArrayList<String> pathList;
    /**
     * In the audio merger, uriList, nameList and extensionList each hold one entry per input.
     */
    private ArrayList<Uri> uriList;
    private ArrayList<String> nameList;
    private ArrayList<String> extensionList;
    private ProcessorsFactory.ProcessorType processorType;
    /**
     * Only the video cutter constructor sets this, to choose between keeping and dropping the
     * range from startMs to splitMs.
     */
    private ProcessingState.State state;
    private EncodingType encodingType;
    private String bitrate;
    /**
     * Only the cutter constructors set this; the video cutter fills it from the same argument as
     * bitrate.
     */
    private String originalBitrate;
    private String quality;
    private String sampleRate;
    private String inputSampleRate;
    private int channels;
    /**
     * An AudioChannel value, separate from the int channels field; getAudioChannel reads the int,
     * not this field.
     */
    private AudioChannel audioChannel;
    private String volume;
    private Metadata2 metadata;
    private String audioFilter;
    private String speed;
    /**
     * Read through getTailCommand, getCustomOptions and getExtraArgs; setCustomOptions is its only
     * setter.
     */
    private String tailCommand;
    private String advancedSettings;
    private String subtitlePath;
    /**
     * startTime and endTime are text; the audio cutter constructors give them in seconds, and
     * setStartText and setDurationText write them as well.
     */
    private String startTime;
    private String endTime;
    /**
     * Its meaning depends on the constructor: the fallback length for a probe, the input length
     * for the converters and the merger, or totalMs for the video cutter; getTotalMs returns the
     * same value.
     */
    private long duration;
    /**
     * Used by the video cutter only; it is taken as passed in and not computed here from startMs
     * and splitMs.
     */
    private long durationMs;
    /**
     * The bounds are in milliseconds, so for example startMs 2000 with splitMs 7000 marks the span
     * from 2 s to 7 s of the input.
     */
    private long startMs;
    private long splitMs;
    private long fileSize;
    /**
     * The piece length in seconds for the split job; the pieces are written under the folder given
     * as outputPath.
     */
    private int splitDuration;
    private boolean forceEncode;
    private boolean adAllowed;
    private boolean thumbnail;
    private boolean retried;
    private boolean audioReencodeRequired;
    private boolean videoReencodeRequired;
    private String logOutput;
    /**
     * Null until a builder stores the command line through setCommand.
     */
    private String command;
    private StreamInfo audioTrack;

    // video jobs
    private int rotation;
    private int videoBitrate;
    private Resolution2 inputResolution;
    /**
     * This is the resolution the caller asked for; scaledResolution stays null until
     * setScaledResolution is called.
     */
    private Resolution2 outputResolution;
    private Resolution2 scaledResolution;
    private String finalOutputPath;
    private String colorRange;
    private String videoStreamId;
    private ArrayList<StreamInfo> audioStreams;
    private ArrayList<StreamInfo> subtitleStreams;
    private ArrayList<StreamInfo> externalAudioStreams;
    private ArrayList<StreamInfo> externalSubtitleStreams;
    /**
     * Both stream kinds start as TYPE_ADDALL_STREAM, so a job that never sets them keeps every
     * stream.
     */
    private StreamOperationType audioOperationType = StreamOperationType.TYPE_ADDALL_STREAM;
    private StreamOperationType subtitleOperationType = StreamOperationType.TYPE_ADDALL_STREAM;
    private boolean reencode;
    private String preset;
    private Codec videoCodec;
    private Codec audioCodec;
    /**
     * Read back through isAudioUnchanged, which is the only getter for this field.
     */
    private boolean copyAudio;
    private boolean hardwareAccel;
    private boolean hardwareEncoding;
    /**
     * The only flag here that starts as true; setAccurateSeek(false) turns it off.
     */
    private boolean accurateSeek = true;
    private boolean backgroundAllowed;
    private int threadCount;
    private int progressTotal;
    private String subtitleFile;
    private int speedFactor;
    private int encodingMode;
    private int outputBitrate;
    private boolean videoCopied;
    /**
     * outputVideoCodec is also read as getVideoCodecName, and outputAudioCodec as
     * getAudioCodecName.
     */
    private String outputVideoCodec;
    private String outputAudioCodec;
    private String outputFrameRate;
    private int audioStreamCount;
    private int subtitleStreamCount;
    private boolean multipleAudio;
    private boolean hasSubtitles;
    private VideoConverter videoConverter;
    private String inputWidth;
    private String inputHeight;
    private String resolutionLabel;
    /**
     * sourceFrameRate is also read as getOriginalFps, and outputFrameRate as getOutputFps.
     */
    private String sourceFrameRate;
    private String selectedFrameRate;
    private String crfValue;
    private String crfPreset;
    private String encoderPreset;
    /**
     * Read through both getSourceVideoCodec and getInputVideoCodec.
     */
    private String sourceVideoCodec;
    private String subtitleOption;
    private String videoFilter;
    private Resolution2 videoQuality;
    private int crf;
    private int qscale;
    private int cropInfo;
    private int outputQuality;
    private boolean crfMode;
    private boolean fastMode;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean subtitleDisabled;
    private boolean audioDisabled;
    private boolean copyMetadata;
    private boolean videoBitrateMode;
    private boolean subtitleOptionEnabled;
    private boolean useAac;
    private boolean mediaApiExcluded;
    private boolean mediaApiEligible;
    private boolean cropEnabled;
    private boolean multiResolution;
    private boolean filterApplied;
    private boolean audioOnly;
    private boolean rotationForced;
    private int outputCount = 1;
    /**
     * A raw list created empty with each job, and no other code here assigns it, so getOutputSizes
     * never returns null.
     */
    private ArrayList outputSizes = new ArrayList();

    /** Input by Uri: a probe (output unused), a copy or an extraction to outputPath. */
    public ProcessingInfo(Uri inputUri, String outputPath, String inputExtension) {
        // inputPath stays null here, so this job's input is known only by its Uri.
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.inputExtension = inputExtension;
    }

    /** A probe of the file at inputUri; duration is the fallback when the log has none. */
    public ProcessingInfo(Uri inputUri, long duration, String inputExtension) {
        this.inputUri = inputUri;
        this.duration = duration;
        this.inputExtension = inputExtension;
    }

    /** A probe of the file at inputPath. */
    public ProcessingInfo(String inputPath, long duration, String inputExtension) {
        // Goes through setInputPath so that inputUri becomes the file Uri of the same path.
        setInputPath(inputPath);
        this.duration = duration;
        this.inputExtension = inputExtension;
    }

    /** Files joined in list order into outputPath. */
    public ProcessingInfo(ArrayList pathList, String outputPath) {
        // The raw list is stored as it is; getPathList hands it out typed as ArrayList<String>, so
        // it must hold path strings.
        this.pathList = pathList;
        this.outputPath = outputPath;
    }

    /** The audio merger: one Uri, name and extension per input. */
    public ProcessingInfo(ArrayList<Uri> uriList, ArrayList<String> nameList, String outputPath,
                          ProcessorsFactory.ProcessorType processorType, long duration,
                          ArrayList<String> extensionList) {
        // The three lists are stored by reference and are not copied or checked for equal length.
        this.uriList = uriList;
        this.nameList = nameList;
        this.outputPath = outputPath;
        this.processorType = processorType;
        this.duration = duration;
        this.extensionList = extensionList;
    }

    /** The audio cutter's save: the part startTime..endTime (seconds) of inputPath. */
    public ProcessingInfo(String inputPath, String outputPath, String startTime, String endTime,
                          String originalBitrate, String bitrate, String inputExtension,
                          String outputFormat, boolean forceEncode) {
        // setInputPath runs first, so this job also gets a file Uri; a non-null outputFormat given
        // here takes precedence over the extension of outputPath in getOutputFormat.
        setInputPath(inputPath);
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.originalBitrate = originalBitrate;
        this.bitrate = bitrate;
        this.inputExtension = inputExtension;
        this.outputFormat = outputFormat;
        this.forceEncode = forceEncode;
    }

    /** One piece startTime..endTime (seconds) of inputPath, encoded with the given channels. */
    public ProcessingInfo(String inputPath, String outputPath, String startTime, String endTime,
                          String inputExtension, AudioChannel audioChannel, boolean forceEncode) {
        // audioChannel here is the value returned by getSourceChannel, getCodecSettings and
        // getChannelSelection.
        setInputPath(inputPath);
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.inputExtension = inputExtension;
        this.audioChannel = audioChannel;
        this.forceEncode = forceEncode;
    }

    /** The audio converter. channels is the -ac count, 0 keeps the source channels. */
    public ProcessingInfo(Uri inputUri, String inputPath, String outputPath, String outputName,
                          String bitrate, String quality, EncodingType encodingType,
                          ProcessorsFactory.ProcessorType processorType, long duration,
                          String sampleRate, int channels, String logOutput, String inputExtension) {
        // The Uri and the path are both stored as given; setInputPath is not called, so neither
        // value is derived from the other.
        this.inputUri = inputUri;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.outputName = outputName;
        this.bitrate = bitrate;
        this.quality = quality;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.duration = duration;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.logOutput = logOutput;
        this.inputExtension = inputExtension;
    }

    /** Audio out of a video: audioTrack is the chosen stream, null for the default one. */
    public ProcessingInfo(Uri inputUri, String outputPath, String outputName, StreamInfo audioTrack,
                          String bitrate, String quality, EncodingType encodingType,
                          ProcessorsFactory.ProcessorType processorType, long duration,
                          String logOutput, String inputExtension) {
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.outputName = outputName;
        this.audioTrack = audioTrack;
        this.bitrate = bitrate;
        this.quality = quality;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.duration = duration;
        this.logOutput = logOutput;
        this.inputExtension = inputExtension;
    }

    /** One step of a multi-step audio job (MediaProcessor). */
    public ProcessingInfo(Uri inputUri, String outputPath, String bitrate, String sampleRate,
                          int channels, EncodingType encodingType, String audioFilter, String speed,
                          String inputExtension) {
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.encodingType = encodingType;
        this.audioFilter = audioFilter;
        this.speed = speed;
        this.inputExtension = inputExtension;
    }

    /** One piece of a segmented audio job, read from inputPath. */
    public ProcessingInfo(String inputPath, String outputPath, String bitrate, String sampleRate,
                          int channels, EncodingType encodingType, String audioFilter, String speed,
                          String inputExtension) {
        // Delegates with a file Uri built from inputPath; new File(null) throws, so inputPath must
        // not be null here, unlike setInputPath, which accepts null.
        this(Uri.fromFile(new File(inputPath)), outputPath, bitrate, sampleRate, channels,
                encodingType, audioFilter, speed, inputExtension);
        // Set after the delegated call, because the Uri constructor leaves inputPath null.
        this.inputPath = inputPath;
    }

    /** Splits inputPath into pieces of splitDuration seconds under the folder outputPath. */
    public ProcessingInfo(String inputPath, String outputPath, String inputExtension, int splitDuration,
                          ProcessorsFactory.ProcessorType processorType) {
        setInputPath(inputPath);
        this.outputPath = outputPath;
        this.inputExtension = inputExtension;
        this.splitDuration = splitDuration;
        this.processorType = processorType;
    }

    /**
     * The video cutter: keep (CUTTING_FILE) or drop (TRIMMING_FILE) startMs..splitMs of a file
     * totalMs long; durationMs is the length of the cut part.
     */
    public ProcessingInfo(Uri inputUri, String outputPath, long startMs, long durationMs, long splitMs,
                          long totalMs, ProcessingState.State state, String logOutput, boolean reencode,
                          String bitrate, String outputName, int videoBitrate, String preset,
                          Resolution2 inputResolution, Resolution2 outputResolution,
                          String inputExtension) {
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.splitMs = splitMs;
        // totalMs goes into the shared duration field, which is read back by both getDuration and
        // getTotalMs.
        this.duration = totalMs;
        this.state = state;
        this.logOutput = logOutput;
        this.reencode = reencode;
        this.bitrate = bitrate;
        // The same argument fills both fields, so the video cutter's job starts with bitrate and
        // originalBitrate equal.
        this.originalBitrate = bitrate;
        this.outputName = outputName;
        this.videoBitrate = videoBitrate;
        this.preset = preset;
        // The resolution objects are stored by reference, so swapDimensions later changes the same
        // object the caller passed in.
        this.inputResolution = inputResolution;
        this.outputResolution = outputResolution;
        this.inputExtension = inputExtension;
    }

    public Uri getInputUri() {
        return inputUri;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getInputFilePath() {
        return inputPath;
    }

    /** The input from now on is this file, read through its file Uri. */
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
        this.inputUri = inputPath == null ? null : Uri.fromFile(new File(inputPath));
    }

    public String getInputExtension() {
        return inputExtension;
    }

    public String getInputFormat() {
        return inputExtension;
    }

    public String getInputSource() {
        return inputExtension;
    }

    public String getInputName() {
        return inputExtension;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputFilePath() {
        return outputPath;
    }

    public String getFilePath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /** The output extension without its dot: the one given, else the output path's. */
    public String getOutputFormat() {
        // Traced: outputPath "/out/song.m4a" gives "m4a". A given outputFormat "mp3" is returned
        // whatever the path says. A path with no dot returns the whole path, because lastIndexOf
        // gives -1 and the substring starts at 0. Null for both fields gives null.
        if (outputFormat != null || outputPath == null) return outputFormat;
        return outputPath.substring(outputPath.lastIndexOf('.') + 1);
    }

    public String getOutputName() {
        return outputName;
    }

    /**
     * Returns the output name, not the input's file name.
     */
    public String getFileName() {
        return outputName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public ArrayList<Uri> getUriList() {
        return uriList;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    public void setProcessorType(ProcessorsFactory.ProcessorType processorType) {
        this.processorType = processorType;
    }

    public ProcessingState.State getState() {
        return state;
    }

    public EncodingType getEncodingType() {
        return encodingType;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getAudioBitrate() {
        return bitrate;
    }

    /** The source's bitrate; a job whose bitrate differs from it re-encodes. */
    public String getOriginalBitrate() {
        return originalBitrate;
    }

    /**
     * Same field as getOriginalBitrate.
     */
    public String getOriginalAudioBitrate() {
        return originalBitrate;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Same field as getQuality.
     */
    public String getVbrQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getInputSampleRate() {
        return inputSampleRate;
    }

    /** Output channel count for -ac; 0 keeps the source's channels. */
    public int getChannels() {
        return channels;
    }

    /**
     * Returns the int channel count, not the AudioChannel that setAudioChannel stores.
     */
    public int getAudioChannel() {
        return channels;
    }

    public int getChannelCount() {
        return channels;
    }

    /** The source's channel layout (the cutter encodes its pieces with it). */
    public AudioChannel getSourceChannel() {
        return audioChannel;
    }

    /**
     * Returns the AudioChannel field, the same value as getSourceChannel.
     */
    public AudioChannel getCodecSettings() {
        return audioChannel;
    }

    public AudioChannel getChannelSelection() {
        return audioChannel;
    }

    /**
     * Writes the same field as setAudioChannel, so either setter changes all three AudioChannel
     * getters.
     */
    public void setSourceChannel(AudioChannel audioChannel) {
        this.audioChannel = audioChannel;
    }

    public void setAudioChannel(AudioChannel audioChannel) {
        this.audioChannel = audioChannel;
    }

    /** Volume in percent as text, "100" for unchanged. */
    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public Metadata2 getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata2 metadata) {
        this.metadata = metadata;
    }

    public String getAudioFilter() {
        return audioFilter;
    }

    public void setAudioFilter(String audioFilter) {
        this.audioFilter = audioFilter;
    }

    public String getSpeed() {
        return speed;
    }

    public boolean hasThumbnail() {
        return thumbnail;
    }

    /** Extra arguments placed just before the output. */
    public String getTailCommand() {
        return tailCommand;
    }

    public String getCustomOptions() {
        return tailCommand;
    }

    public String getExtraArgs() {
        return tailCommand;
    }

    public void setCustomOptions(String customOptions) {
        this.tailCommand = customOptions;
    }

    public String getAdvancedSettings() {
        return advancedSettings;
    }

    public void setAdvancedSettings(String advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Writes startTime, just as setStartTime does.
     */
    public void setStartText(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Writes endTime, the field that setEndTime also sets and getEndTime reads, so whichever of
     * the two runs last wins.
     */
    public void setDurationText(String endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getTotalMs() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Same field as setDuration, read back by getDuration and getTotalMs.
     */
    public void setDurationMillis(long duration) {
        this.duration = duration;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getSplitMs() {
        return splitMs;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getSplitDuration() {
        return splitDuration;
    }

    public boolean isForceEncode() {
        return forceEncode;
    }

    /** True blocks the interstitial while this job runs. */
    public boolean isAdAllowed() {
        return adAllowed;
    }

    public boolean isRetried() {
        return retried;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public boolean isAudioReencodeRequired() {
        return audioReencodeRequired;
    }

    /**
     * Reads audioReencodeRequired, the same field as isAudioReencodeRequired.
     */
    public boolean isEncodeEnabled() {
        return audioReencodeRequired;
    }

    public void setAudioReencodeRequired(boolean audioReencodeRequired) {
        this.audioReencodeRequired = audioReencodeRequired;
    }

    public boolean isVideoReencodeRequired() {
        return videoReencodeRequired;
    }

    public void setVideoReencodeRequired(boolean videoReencodeRequired) {
        this.videoReencodeRequired = videoReencodeRequired;
    }

    /** The probe log of the input. */
    public String getMediaInfo() {
        return logOutput;
    }

    /**
     * Returns logOutput, just as getMediaInfo does.
     */
    public String getInputInfo() {
        return logOutput;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public StreamInfo getAudioTrack() {
        return audioTrack;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public Resolution2 getInputResolution() {
        return inputResolution;
    }

    public Resolution2 getOutputResolution() {
        return outputResolution;
    }

    /**
     * Returns the output resolution, not the input's.
     */
    public Resolution2 getResolution() {
        return outputResolution;
    }

    public void setScaledResolution(Resolution2 scaledResolution) {
        this.scaledResolution = scaledResolution;
    }

    public Resolution2 getScaledResolution() {
        return scaledResolution;
    }

    /** Swaps the input's width and height (a rotated source). */
    public void swapDimensions() {
        // For example, a 1920x1080 input becomes 1080x1920. The swap is made on the stored
        // Resolution2 object itself, so a second call swaps back, and a null resolution is left
        // alone.
        if (inputResolution != null) {
            String width = inputResolution.getWidth();
            inputResolution.setWidth(inputResolution.getHeight());
            inputResolution.setHeight(width);
        }
    }

    public String getFinalOutputPath() {
        return finalOutputPath;
    }

    public void setFinalOutputPath(String finalOutputPath) {
        this.finalOutputPath = finalOutputPath;
    }

    public void setColorRange(String colorRange) {
        this.colorRange = colorRange;
    }

    public void setVideoStreamId(String videoStreamId) {
        this.videoStreamId = videoStreamId;
    }

    public ArrayList<StreamInfo> getAudioStreams() {
        return audioStreams;
    }

    /**
     * Accepts a raw list and stores it as it is; getAudioStreams hands it out with StreamInfo
     * elements, so it must be filled with StreamInfo only. The subtitle setter below works the
     * same way.
     */
    public void setAudioStreams(ArrayList audioStreams) {
        this.audioStreams = audioStreams;
    }

    public ArrayList<StreamInfo> getSubtitleStreams() {
        return subtitleStreams;
    }

    public void setSubtitleStreams(ArrayList subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
    }

    public ArrayList<StreamInfo> getExternalAudioStreams() {
        return externalAudioStreams;
    }

    public ArrayList<StreamInfo> getExternalSubtitleStreams() {
        return externalSubtitleStreams;
    }

    public StreamOperationType getAudioOperationType() {
        return audioOperationType;
    }

    public StreamOperationType getSubtitleOperationType() {
        return subtitleOperationType;
    }

    /** Applies to both the audio and the subtitle streams. */
    public void setStreamOperationType(StreamOperationType type) {
        // Overwrites whatever setAudioOperationType or setSubtitleOperationType set earlier.
        this.audioOperationType = type;
        this.subtitleOperationType = type;
    }

    /** The subtitle streams only; the audio keeps its own operation. */
    public void setStreamOperation(StreamOperationType type) {
        setSubtitleOperationType(type);
    }

    public boolean isReencode() {
        return reencode;
    }

    public void setReencode(boolean reencode) {
        this.reencode = reencode;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public Codec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(Codec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public Codec getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(Codec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setCopyAudio(boolean copyAudio) {
        this.copyAudio = copyAudio;
    }

    public void setHardwareAccel(boolean hardwareAccel) {
        this.hardwareAccel = hardwareAccel;
    }

    public boolean isHardwareEncoding() {
        return hardwareEncoding;
    }

    public void setHardwareEncoding(boolean hardwareEncoding) {
        this.hardwareEncoding = hardwareEncoding;
    }

    public void setAccurateSeek(boolean accurateSeek) {
        this.accurateSeek = accurateSeek;
    }

    public void setBackgroundAllowed(boolean backgroundAllowed) {
        this.backgroundAllowed = backgroundAllowed;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setProgressTotal(int progressTotal) {
        this.progressTotal = progressTotal;
    }

    public void setSubtitleFile(String subtitleFile) {
        this.subtitleFile = subtitleFile;
    }

    public void setSpeedFactor(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    public void setEncodingMode(int encodingMode) {
        this.encodingMode = encodingMode;
    }

    public void setOutputBitrate(int outputBitrate) {
        this.outputBitrate = outputBitrate;
    }

    public void setVideoCopied(boolean videoCopied) {
        this.videoCopied = videoCopied;
    }

    public String getOutputVideoCodec() {
        return outputVideoCodec;
    }

    public void setOutputVideoCodec(String outputVideoCodec) {
        this.outputVideoCodec = outputVideoCodec;
    }

    public String getOutputAudioCodec() {
        return outputAudioCodec;
    }

    public void setOutputAudioCodec(String outputAudioCodec) {
        this.outputAudioCodec = outputAudioCodec;
    }

    public void setOutputFrameRate(String outputFrameRate) {
        this.outputFrameRate = outputFrameRate;
    }

    public void setAudioStreamCount(int audioStreamCount) {
        this.audioStreamCount = audioStreamCount;
    }

    public void setSubtitleStreamCount(int subtitleStreamCount) {
        this.subtitleStreamCount = subtitleStreamCount;
    }

    public void setMultipleAudio(boolean multipleAudio) {
        this.multipleAudio = multipleAudio;
    }

    public void setHasSubtitles(boolean hasSubtitles) {
        this.hasSubtitles = hasSubtitles;
    }

    /** The hardware converter built for this job. */
    public VideoConverter getVideoConverter() {
        return videoConverter;
    }

    public void setVideoConverter(VideoConverter videoConverter) {
        this.videoConverter = videoConverter;
    }

    public String getInputWidth() {
        return inputWidth;
    }

    public void setInputWidth(String inputWidth) {
        this.inputWidth = inputWidth;
    }

    public String getInputHeight() {
        return inputHeight;
    }

    public void setInputHeight(String inputHeight) {
        this.inputHeight = inputHeight;
    }

    public String getResolutionLabel() {
        return resolutionLabel;
    }

    public String getSourceFrameRate() {
        return sourceFrameRate;
    }

    public void setSourceFrameRate(String sourceFrameRate) {
        this.sourceFrameRate = sourceFrameRate;
    }

    public String getSelectedFrameRate() {
        return selectedFrameRate;
    }

    public String getCrfValue() {
        return crfValue;
    }

    public String getCrfPreset() {
        return crfPreset;
    }

    public String getEncoderPreset() {
        return encoderPreset;
    }

    public void setEncoderPreset(String encoderPreset) {
        this.encoderPreset = encoderPreset;
    }

    public String getSourceVideoCodec() {
        return sourceVideoCodec;
    }

    public String getSubtitleOption() {
        return subtitleOption;
    }

    public void setSubtitleOption(String subtitleOption) {
        this.subtitleOption = subtitleOption;
    }

    public String getVideoFilter() {
        return videoFilter;
    }

    public Resolution2 getVideoQuality() {
        return videoQuality;
    }

    public int getCrf() {
        return crf;
    }

    public int getQscale() {
        return qscale;
    }

    public void setQscale(int qscale) {
        this.qscale = qscale;
    }

    public int getCropInfo() {
        return cropInfo;
    }

    public int getOutputQuality() {
        return outputQuality;
    }

    public boolean isCrfMode() {
        return crfMode;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public boolean isAudioUnchanged() {
        return copyAudio;
    }

    public boolean isSubtitleDisabled() {
        return subtitleDisabled;
    }

    public boolean isAudioDisabled() {
        return audioDisabled;
    }

    public void setAudioDisabled(boolean audioDisabled) {
        this.audioDisabled = audioDisabled;
    }

    public boolean isCopyMetadata() {
        return copyMetadata;
    }

    public void setCopyMetadata(boolean copyMetadata) {
        this.copyMetadata = copyMetadata;
    }

    public boolean isVideoBitrateMode() {
        return videoBitrateMode;
    }

    public boolean isSubtitleOptionEnabled() {
        return subtitleOptionEnabled;
    }

    public boolean shouldUseAac() {
        return useAac;
    }

    public boolean isMediaApiExcluded() {
        return mediaApiExcluded;
    }

    public boolean isMediaApiEligible() {
        return mediaApiEligible;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public boolean isMultiResolution() {
        return multiResolution;
    }

    public boolean isFilterApplied() {
        return filterApplied;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public boolean isRotationForced() {
        return rotationForced;
    }

    /** The input's video codec. */
    public String getInputVideoCodec() {
        return sourceVideoCodec;
    }

    public String getOriginalFps() {
        return sourceFrameRate;
    }

    public String getOutputFps() {
        return outputFrameRate;
    }

    /** The video codec the command uses, as the builder recorded it. */
    public String getVideoCodecName() {
        return outputVideoCodec;
    }

    public String getAudioCodecName() {
        return outputAudioCodec;
    }

    /**
     * Returns the same Codec as getVideoCodec.
     */
    public Codec getSelectedVideoCodec() {
        return videoCodec;
    }

    /**
     * Replaces the value from the video cutter constructor; getOutputResolution and getResolution
     * then both return it.
     */
    public void setOutputResolution(Resolution2 outputResolution) {
        this.outputResolution = outputResolution;
    }

    public void setAudioOperationType(StreamOperationType type) {
        this.audioOperationType = type;
    }

    public void setSubtitleOperationType(StreamOperationType type) {
        this.subtitleOperationType = type;
    }

    /** Number of output files a video job writes. */
    public int getOutputCount() {
        return outputCount;
    }

    /** The output resolutions when one job writes several sizes. */
    public ArrayList getOutputSizes() {
        // Hands out the job's own list, so items a caller adds to it stay in the job.
        return outputSizes;
    }

    /**
     * Which streams of a kind go into the output: all of them, only the default one, none, or
     * the ones the user checked.
     */
    public enum StreamOperationType {
        TYPE_ADDALL_STREAM,
        TYPE_DEFAULT_STREAM,
        TYPE_NO_STREAM,
        TYPE_CUSTOM_STREAM
    }
}
