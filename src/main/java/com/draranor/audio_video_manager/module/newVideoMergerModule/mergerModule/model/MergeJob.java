/*
 * Carries the settings and progress of one merge: the input clips, encoding options, output
 * location and a cursor over the inputs. currentIndex starts at -1 and moves only through
 * setCurrentIndex. hasNext, isFinished and the getCurrent methods read it, and the getCurrent
 * methods return null, false or 0 when it lies outside the list. selectedFiles and inputFiles are
 * read at the same index. The Gson key names and Serializable let the whole job be stored and
 * restored.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.google.gson.annotations.SerializedName;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.PixelFormat;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import app.util.AppPaths;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MergeJob implements Serializable {

    @SerializedName("outputMessage")
    protected String outputMessage;
    @SerializedName("outputSafPath")
    protected String outputSafPath = null;
    /**
     * Each new job starts with AppPaths.CACHE_DIR.
     */
    @SerializedName("tDir")
    private String tempDir = AppPaths.CACHE_DIR;

    @SerializedName("conversionProfile")
    private String conversionProfile = "high";
    @SerializedName("frameRate")
    private String frameRate = "29";
    @SerializedName("videoBitrate")
    private int videoBitrate = 5000;
    /**
     * Plain number with no unit; FfmpegCommand.Builder.audioBitrate takes such a number and
     * appends k, turning 192 into 192k.
     */
    @SerializedName("AudioBitrate")
    private int audioBitrate = 192;
    /**
     * Also unitless; FfmpegCommand.Builder.videoTimeScale turns 30 into 30k.
     */
    @SerializedName("vTrackTimeScale")
    private long videoTimeScale = 30;
    @SerializedName("sampleRate")
    private long sampleRate = 48000;
    @SerializedName("vidCodec")
    private Codec videoCodec = Codec.libx264;
    /**
     * Starts at 480 high by 360 wide; getHeight and getWidth report 720 only when a value has been
     * set to 0.
     */
    @SerializedName("height")
    private int height = 480;
    @SerializedName("width")
    private int width = 360;
    @SerializedName("outputformat")
    protected FileFormat outputFormat = FileFormat.MP4;
    @SerializedName("pRetryCount")
    private int retryCount = 0;
    @SerializedName("audioCodec")
    private Codec audioCodec = Codec.aac;
    @SerializedName("pDuration")
    private long duration = 0;
    @SerializedName("cfRate")
    private int rateFactor = 25;
    @SerializedName("preset")
    private String preset = "veryfast";
    @SerializedName("retryFlags")
    private String retryFlags = null;

    @SerializedName("mergeType")
    private MergeType mergeType = MergeType.SEQUENTIAL;
    @SerializedName("exAudioPath")
    private String externalAudioPath = null;

    /**
     * 0 is the default here; getMaximumWidth and getMaximumHeight report 720 while these stay 0.
     */
    @SerializedName("maximumWidth")
    private int maximumWidth = 0;
    @SerializedName("maximumHeight")
    private int maximumHeight = 0;

    @SerializedName("feedbackSent")
    private boolean feedbackSent = false;

    @SerializedName("isPlayOneAfterAnother")
    private boolean isPlayOneAfterAnother = false;

    @SerializedName("canCopyVideo")
    private boolean canCopyVideo = false;

    /**
     * Starts as UNKNOWN; FfmpegCommand.Builder.colorRange replaces UNKNOWN with the TV value.
     */
    @SerializedName("colorRange")
    private String colorRange = ColorRange.UNKNOWN.getValue();

    /**
     * Starts as UNKNOWN; FfmpegCommand.Builder.pixelFormat replaces UNKNOWN with the YUV420P
     * value.
     */
    @SerializedName("pixelFormat")
    private String pixelFormat = PixelFormat.UNKNOWN.getValue();

    @SerializedName("oFileName")
    private String outputFileName;

    @SerializedName("ofpath")
    protected String outputPath;

    @SerializedName("savedSafPath")
    private String savedSafPath;

    @SerializedName("outputUri")
    protected String outputUri;

    @SerializedName("shouldRegenerateSafPath")
    private boolean shouldRegenerateSafPath = false;

    @SerializedName("shouldRemoveLevelRestriction")
    private boolean shouldRemoveLevelRestriction = false;

    @SerializedName("outputFileSize")
    protected String outputFileSize;

    /**
     * Each constructed job gets a fresh random UUID; when the job is read back from JSON that
     * holds processId, the stored value replaces it.
     */
    @SerializedName("processId")
    private String processId = UUID.randomUUID().toString();

    @SerializedName("selectedFiles")
    protected List<MediaInfo> selectedFiles;
    @SerializedName("inpfpaths")
    protected List<MediaItem> inputFiles;

    /**
     * Cursor into inputFiles and selectedFiles; -1 means it is before the first item.
     */
    @SerializedName("currentPIndex")
    private int currentIndex;
    @SerializedName("processStatus")
    protected ProcessStatus processStatus;

    /**
     * The raw list types let any lists in, and the getters later treat the elements as MediaInfo
     * and MediaItem. The first status is VIDEO_COPY when video can be copied and CONVERTING_VIDEOS
     * otherwise. Calling setCanCopyVideo later does not change the status.
     */
    public MergeJob(ArrayList selectedFiles, List inputFiles, boolean canCopyVideo) {
        this.selectedFiles = selectedFiles;
        this.inputFiles = inputFiles;
        this.canCopyVideo = canCopyVideo;

        this.currentIndex = -1;

        if (canCopyVideo) {
            this.processStatus = ProcessStatus.VIDEO_COPY;
        } else {
            this.processStatus = ProcessStatus.CONVERTING_VIDEOS;
        }
    }

    public String getPixelFormat() {
        return pixelFormat;
    }

    public String getPreset() {
        return preset;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public long getDuration() {
        return duration;
    }

    public String getRetryFlags() {
        return retryFlags;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public String getSavedSafPath() {
        return savedSafPath;
    }

    public Codec getVideoCodec() {
        return videoCodec;
    }

    public long getVideoTimeScale() {
        return videoTimeScale;
    }

    /**
     * 0 is reported as 720; any other width, including the default 360, is returned unchanged.
     */
    public long getWidth() {
        return width == 0 ? 720 : width;
    }

    /**
     * True while at least one item lies after the cursor: with three inputs, indexes -1, 0 and 1
     * give true and 2 gives false. An empty list gives false, and a null inputFiles throws
     * NullPointerException.
     */
    public boolean hasNext() {
        return currentIndex < inputFiles.size() - 1;
    }

    public boolean canCopyVideo() {
        return canCopyVideo;
    }

    /**
     * True only once the cursor has moved past the last item. With three inputs it is false at
     * index 2 and true at 3, so hasNext being false does not mean the job is finished. With no
     * inputs and the starting -1, it is false.
     */
    public boolean isFinished() {
        return currentIndex >= inputFiles.size();
    }

    public boolean isPlayOneAfterAnother() {
        return isPlayOneAfterAnother;
    }

    public boolean shouldRegenerateSafPath() {
        return shouldRegenerateSafPath;
    }

    public boolean shouldRemoveLevelRestriction() {
        return shouldRemoveLevelRestriction;
    }

    /**
     * Returns false only for exactly two inputs when the type is not SEQUENTIAL or video cannot be
     * copied. For example, two inputs with SEQUENTIAL and canCopyVideo true give true, while the
     * same with canCopyVideo false gives false. Any other count, including 0, 1 or 3, gives true.
     */
    public boolean requiresMerge() {
        if (inputFiles.size() == 2) {
            if (mergeType.equals(MergeType.SEQUENTIAL) && canCopyVideo()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setCanCopyVideo(boolean canCopyVideo) {
        this.canCopyVideo = canCopyVideo;
    }

    public void setColorRange(String colorRange) {
        this.colorRange = colorRange;
    }

    public void setRateFactor(int rateFactor) {
        this.rateFactor = rateFactor;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setExternalAudioPath(String externalAudioPath) {
        this.externalAudioPath = externalAudioPath;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public Codec getAudioCodec() {
        return audioCodec;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public String getColorRange() {
        return colorRange;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public String getConversionProfile() {
        return conversionProfile;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getRateFactor() {
        return rateFactor;
    }

    public void setOutputFormat(FileFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Reads the item at the cursor with a bounds check; it returns null at -1, past the last item,
     * or when inputFiles is null.
     */
    public MediaItem getCurrentMediaItem() {
        if (inputFiles != null && currentIndex < inputFiles.size() && currentIndex >= 0) {
            return inputFiles.get(currentIndex);
        } else {
            return null;
        }
    }

    public void setOutputMessage(String outputMessage) {
        this.outputMessage = outputMessage;
    }

    public boolean hasCurrentAudio() {
        if (inputFiles != null && currentIndex < inputFiles.size() && currentIndex >= 0) {
            return inputFiles.get(currentIndex).hasAudio;
        } else {
            return false;
        }
    }

    public void setOutputSafPath(String outputSafPath) {
        this.outputSafPath = outputSafPath;
    }

    /**
     * Returns 0 outside the list, but inside it unboxes the item's Long duration, so a null
     * duration throws NullPointerException.
     */
    public long getCurrentDuration() {
        if (inputFiles != null && inputFiles.size() > currentIndex && currentIndex >= 0) {
            return inputFiles.get(currentIndex).getDuration();
        } else {
            return 0;
        }
    }

    public void setOutputUri(String outputUri) {
        this.outputUri = outputUri;
    }

    public boolean hasCurrentVideo() {
        if (inputFiles != null && currentIndex < inputFiles.size() && currentIndex >= 0) {
            return inputFiles.get(currentIndex).hasVideo;
        } else {
            return false;
        }
    }

    public void setPixelFormat(String pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setPlayOneAfterAnother(boolean isPlayOneAfterAnother) {
        this.isPlayOneAfterAnother = isPlayOneAfterAnother;
    }

    /**
     * Reads selectedFiles at the same cursor with its own bounds check, so if selectedFiles is
     * shorter it returns null where getCurrentMediaItem still returns an item.
     */
    public MediaInfo getCurrentSelectedFile() {
        if (selectedFiles != null && currentIndex < selectedFiles.size() && currentIndex >= 0) {
            return selectedFiles.get(currentIndex);
        } else {
            return null;
        }
    }


    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getExternalAudioPath() {
        return externalAudioPath;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    /**
     * Ignores the cursor and always reads index 0; returns null for a null or empty list.
     */
    public MediaInfo getFirstSelectedFile() {
        if (selectedFiles != null && selectedFiles.size() > 0) {
            return selectedFiles.get(0);
        } else {
            return null;
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setRetryFlags(String retryFlags) {
        this.retryFlags = retryFlags;
    }

    /**
     * 0 is reported as 720; any other height, including the default 480, is returned unchanged.
     */
    public long getHeight() {
        return height == 0 ? 720 : height;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Checks only null and the upper bound; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public MediaItem getMediaItem(int index) {
        if (inputFiles != null && index < inputFiles.size()) {
            return inputFiles.get(index);
        } else {
            return null;
        }
    }

    public void setSavedSafPath(String savedSafPath) {
        this.savedSafPath = savedSafPath;
    }

    /**
     * Returns the job's own list, so changes made through it change the job's inputs and what the
     * cursor methods see.
     */
    public List<MediaItem> getInputFiles() {
        return inputFiles;
    }

    public void setShouldRegenerateSafPath(boolean shouldRegenerateSafPath) {
        this.shouldRegenerateSafPath = shouldRegenerateSafPath;
    }

    /**
     * 0 reads as 720; every other value is returned as stored.
     */
    public int getMaximumHeight() {
        return maximumHeight == 0 ? 720 : maximumHeight;
    }

    public void setShouldRemoveLevelRestriction(boolean shouldRemoveLevelRestriction) {
        this.shouldRemoveLevelRestriction = shouldRemoveLevelRestriction;
    }

    public int getMaximumWidth() {
        return maximumWidth == 0 ? 720 : maximumWidth;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public MergeType getMergeType() {
        return mergeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public FileFormat getOutputFormat() {
        return outputFormat;
    }

    public String getOutputMessage() {
        return outputMessage;
    }

    public String getOutputSafPath() {
        return outputSafPath;
    }

    public String getOutputUri() {
        return outputUri;
    }
}
