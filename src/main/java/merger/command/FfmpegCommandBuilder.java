/*
 * Turns a MergeJob, read through a MergeCommandFormatter, into FFmpeg argument arrays and hands
 * each one to the CommandCallback instead of returning it. The per-clip commands work on the clip
 * at the job's current index and write temp_<index>.mkv under the temp dir. The audio command
 * writes audio.aac to the temp cache, and the no-audio command adds that file as a second input
 * when it exists beside no_audio.<ext>. Each build method reads the callback field, so setCallback
 * has to be called first. Final output goes to the saved SAF path when the job has an output URI,
 * otherwise to the formatter's own paths.
 */
package merger.command;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.MergeCommandFormatter;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.MergerCommandFactory;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FfmpegCommand;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;

import app.util.AppPaths;
import app.util.SafPathHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Builds FFmpeg commands for all merge pipeline stages.
 *   - buildVideoCommand       : single clip -> intermediate video segment
 *   - buildVideoOnlyCommand   : single clip, no new audio -> video segment
 *   - buildAudioCommand       : all clips -> single AAC audio track
 *   - buildConcatCommand      : concat all video segments + audio -> final output
 *   - buildNoAudioCommand     : merge existing audio file with final video
 */
public class FfmpegCommandBuilder {

  /**
   * With TEMP_DIR and the current index these name the per-clip segment files; index 3 gives
   * TEMP_DIR + "/temp_3.mkv".
   */
  private static final String TEMP_FILE_PREFIX  = "/temp_";
  private static final String MKV_EXTENSION     = ".mkv";
  private static final String NULL_STRING       = "null";
  private static final String INPUT_FLAG        = "-i";
  private static final String LAVFI_FORMAT      = "lavfi";
  /**
   * Endless silent stereo 48 kHz source used as the audio input for clips without audio; the
   * commands that add it also add shortest, so output stops when the video ends.
   */
  private static final String ANULLSRC_ARG      =
          "anullsrc=channel_layout=stereo:sample_rate=48000";

  /**
   * The %s is the clip's formatted duration, so volume is zero from time 0 to the clip's end; a
   * duration of 2.5 gives between(t,0.000,2.5).
   */
  private static final String AF_VOLUME_TEMPLATE    =
          "-af volume=enable='between(t,0.000,%s)':volume=0";
  private static final String CHANNELS_STEREO = "2";
  private static final String COPY_CODEC      = "copy";
  /**
   * Input numbering in buildVideoCommand: a clip without video gets a nullsrc input 0 ahead of the
   * clip (input 1), and a missing audio track adds anullsrc after them. So 1:a picks the clip
   * audio beside generated video, and 2:a picks the silent source when the clip has neither
   * stream.
   */
  private static final String MAP_AUDIO_AND_VIDEO     = "-map 0:a:0 -map 0:v:0";
  private static final String MAP_SILENT_AUDIO_VIDEO  = "-map 1:a -map 0:v:0";
  private static final String MAP_EXTERNAL_AUDIO      = "-map 1:a -map 0:v";
  private static final String MAP_VIDEO_ONLY          = "-map 2:a -map 0:v";
  private static final String DEFAULT_VIDEO_LEVEL     = "3.0";
  private static final String CRF_FLAG        = "-crf";
  private static final String PRESET_FLAG     = "-preset";
  private static final String FILTER_CONCAT   = "concat";
  private  static final String FILTER_COMPLEX = "-filter_complex";
  /**
   * Used only by buildConcatCommand: mixes the concatenated audio (input 0) with the external
   * track (input 1) into the mixAudio label that MIX_MAP_ARGS maps; the ? makes the video map
   * optional.
   */
  private static  final String MIX_AUDIO_FILTER =
          "[0:a][1:a]amix=inputs=2[mixAudio]";
  private static final String MIX_MAP_ARGS =
          "-map 0:v:0? -map [mixAudio]";

  /**
   * Supplies the MergeJob, per-clip trim, start time and duration values, and the output paths
   * read by every build method.
   */
  private MergeCommandFormatter commandBuilder;
  /**
   * Receives every built command; it stays null until setCallback runs.
   */
  CommandCallback callback;

  public FfmpegCommandBuilder(MergeCommandFormatter commandBuilder){
    this.commandBuilder = commandBuilder;
  }

  /**
   * Converts milliseconds to seconds with four decimals in the US locale, so the decimal separator
   * is a dot; 1500 ms gives "1.5000".
   */
  private String formatSeconds(long ms) {
    return String.format(java.util.Locale.US, "%.4f", ms / 1000.0);
  }

  /**
   * Sends the whole argument set from a MergerCommandFactory built on the same formatter to
   * onBatch rather than onCommand.
   */
  public void emitMuxCommand(){
    MergerCommandFactory factory = new MergerCommandFactory(commandBuilder);
    callback.onBatch(factory.buildArgs());
  }
  public void buildAudioCommand() {
    FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
            .overwrite()
            .hideBanner();

    List<MediaItem> clips = commandBuilder.getProject().getInputFiles();
    // The total output duration for the merge type; it is used only to trim the external audio
    // track.
    long totalDurationMs = commandBuilder.getOutputDuration(
            commandBuilder.getMergeType());

    StringBuilder audioTrimFilter = new StringBuilder();
    StringBuilder audioStreamLabels = new StringBuilder();

    // A silent source becomes input 0 when some clip has no audio stream
    int inputOffset = 0;
    // hasNonSilentClip is true when some clip lacks audio. In that case the silent source takes
    // input 0 and every clip input shifts up by one.
    if(hasNonSilentClip()){
      builder.addExtraArgs("-f lavfi -i anullsrc=r=48000:cl=stereo");
      inputOffset = 1;
    }

    int audioClipCount = 0;    // number of clip audio streams in -filter_complex
    int currentIndex = 0;

    for (MediaItem item : clips) {
      // currentIndex is incremented as index is computed, so currentIndex - 1 is this clip's list
      // position. Example with clip 1 silent among three: the silent source is input 0 and the
      // clips are 1 to 3, giving [1:a]..[a_0];[0:a]..[a_1];[3:a]..[a_2] and then
      // [a_0][a_1][a_2]concat=n=3.
      int index = inputOffset + currentIndex++;

      // The start seek is added right before this clip's input is added.
      if (commandBuilder.hasStartTrim(currentIndex - 1)) {
        builder.seek(commandBuilder.getStartTime(currentIndex - 1));
      }
      builder.input(commandBuilder.getProject().getMediaItem(currentIndex-1).getPath());

      final String trimFilter;
      // A clip with audio feeds its own stream [index:a]. A silent clip reads the shared silent
      // source [0:a] instead, trimmed to the clip's length, so the joined track keeps each clip's
      // time slot.
      if(item.hasAudio()){
        trimFilter =
                String.format(Locale.US,
                        "atrim=duration=%s,",
                        commandBuilder.formatClipDuration(currentIndex - 1));

        // The atrim step is left out when the formatted duration is not a positive number, which
        // leaves that stream untrimmed. Clips marked isDeleteAudio keep their slot with volume 0
        // rather than being dropped.
        final String trimPart =
                builder.isPositiveNumber(
                        commandBuilder.formatClipDuration(currentIndex-1))
                        ? trimFilter
                        : "";
        audioTrimFilter.append(String.format(Locale.US,
                "[%d:a]%svolume=%d,aformat=channel_layouts=stereo[a_%d];",
                index,
                trimPart,
                item.isDeleteAudio() ? 0 : 1,
                currentIndex - 1));
        audioStreamLabels.append(String.format(Locale.US, "[a_%d]", currentIndex - 1));
       }else{
        trimFilter =
                String.format(Locale.US,
                        "atrim=duration=%s,",
                        commandBuilder.formatClipDuration(currentIndex-1));
        final String trimPart =
                (builder.isPositiveNumber(
                        commandBuilder.formatClipDuration(currentIndex-1)))
                        ? trimFilter : "";
        audioTrimFilter.append(String.format(Locale.US,
                "[0:a]%svolume=%d,aformat=channel_layouts=stereo[a_%d];",
                trimPart, item.isDeleteAudio() ? 0 : 1, currentIndex-1));
        audioStreamLabels.append(String.format(Locale.US, "[a_%d]", currentIndex-1));
       }
      // This counts every clip, so it equals the clip count and is zero only for an empty list.
      audioClipCount++;
    }
    // The labels follow all per-clip chains and form the input list for concat.
    audioTrimFilter.append(audioStreamLabels);

    StringBuilder filterComplexSuffix = new StringBuilder();
    if(audioClipCount >0){
      filterComplexSuffix.append(String.format(Locale.US,
              "%sconcat=n=%d:v=0:a=1[audio]",
              audioTrimFilter.toString(),
              audioClipCount));
    }

    String finalAudioLabel = "audio";

    // The external track is added after all clip inputs, so its index is inputOffset plus the clip
    // count. It is trimmed to the total output duration.
    if (commandBuilder.getProject().getExternalAudioPath() != null) {
      builder.input(commandBuilder.getProject().getExternalAudioPath());

      // Input index for external audio track (after all clip inputs)
      filterComplexSuffix.append(String.format(Locale.US,
              ";[%d:a]atrim=duration=%s[ex_a]",
              inputOffset + currentIndex,
              commandBuilder.formatSeconds(totalDurationMs)));

      // With clip audio the two tracks are mixed into mixAudio; otherwise the trimmed external
      // track is mapped on its own.
      if (audioClipCount > 0) {
        filterComplexSuffix.append(String.format(Locale.US,
                ";[audio][ex_a]amix=inputs=2[mixAudio]"));
        finalAudioLabel = "mixAudio";
      } else {
        // Only external audio - no clip audio to mix with
        finalAudioLabel = "ex_a";
      }
    }

    String complexFilter = filterComplexSuffix.toString();
    // With no clip audio the suffix begins ";[N:a]...", so the leading separator is stripped to
    // keep the graph well formed; a trailing one is stripped too.
    if (!complexFilter.isEmpty() && complexFilter.startsWith(";")) {
      complexFilter = complexFilter.substring(1);
    }
    if (!complexFilter.isEmpty() && complexFilter.endsWith(";")) {
      complexFilter = complexFilter.substring(0, complexFilter.length() - 1);
    }

    // An empty array tells the callback there is no audio stage. This happens only with no clips
    // and no external audio.
    if (audioClipCount == 0 && commandBuilder.getProject().getExternalAudioPath() == null) {
      callback.onCommand(new String[0]);
      return;
    }

    // Audio only (-vn), AAC, written to TEMP_CACHE_DIR/audio.aac, where buildNoAudioCommand looks
    // for it.
    builder.addKeyValue("-filter_complex", complexFilter);
    builder.map(finalAudioLabel);
    builder.audioCodec("aac");
    builder.addExtraArgs("-vn");
    builder.outputName(AppPaths.TEMP_CACHE_DIR + "/audio.aac");
    callback.onCommand(builder.build().toArgArray());
  }

  public void buildConcatCommand(){

    FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
    // Input 0 is the merge list read in the concat format, with safe(false) set on the builder.
    String mergeList = AppPaths.getMergeListPath();
    // Despite its name, resolveOutputName returns the audio codec used when the external track has
    // to be mixed in.
    String audioCodec = resolveOutputName();

    builder.overwrite()
            .hideBanner()
            .format(FILTER_CONCAT)
            .safe(false)
            .input(mergeList);
    // External audio becomes input 1 and is mixed with the concatenated audio, so audio is encoded
    // while video is copied; shortest ends the output with the shorter input.
    if(commandBuilder.getProject().getExternalAudioPath() != null){
      builder.input(commandBuilder.getProject().getExternalAudioPath())
              .addKeyValue(FILTER_COMPLEX,MIX_AUDIO_FILTER)
              .addExtraArgs(MIX_MAP_ARGS)
              .videoCodec(COPY_CODEC)
              .audioCodec(audioCodec)
              .shortest();
    }else{
      builder.copyCodecs();
    }

    // Destination order: the saved SAF path when an output URI exists, then the formatter's SAF
    // path, then its plain output path.
    if (commandBuilder.getProject().getOutputUri() != null) {
      builder.outputName(commandBuilder.getProject().getSavedSafPath());
    }else {
      if(commandBuilder.getOutputSafPath() != null){
        builder.outputName(commandBuilder.getOutputSafPath());
      }else {
        builder.outputName(commandBuilder.getOutputPath());
      }
    }
    callback.onCommand(builder.build().toArgArray());
  }

  public void buildNoAudioCommand() {
    FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
            .overwrite()
            .hideBanner();

    // Input 0: merged video
    builder.input(
            String.format(java.util.Locale.US, "%s/no_audio.%s",
                    AppPaths.TEMP_CACHE_DIR,
                    commandBuilder.getProject().getOutputFormat().getExtension()));

    // Input 1: generated audio track, if present
    boolean hasExternalAudio = false;
    // audio.aac comes from buildAudioCommand. It is added as input 1 only if it exists, and any
    // exception here leaves the video without it.
    try {
      if (new File(
              String.format(java.util.Locale.US,
                      "%s/audio.aac", AppPaths.TEMP_CACHE_DIR))
              .exists()) {
        hasExternalAudio = true;
        builder.input(String.format(java.util.Locale.US,
                "%s/audio.aac", AppPaths.TEMP_CACHE_DIR));
      }
    } catch (Exception ignored) {}

    // Map video + optional audio stream
    StringBuilder mapArgs = new StringBuilder();
    // The ? on each map lets FFmpeg skip a stream that is not there instead of failing.
    mapArgs.append("-map 0:v:0?");
    if (hasExternalAudio) mapArgs.append(" -map 1:a?");
    builder.addExtraArgs(mapArgs.toString());

    // The result is cut to the shorter of video and audio.
    builder.shortest();

    // Unlike buildConcatCommand, this never uses the formatter's SAF path.
    if (commandBuilder.getProject().getOutputUri() != null) {
      builder.outputName(commandBuilder.getProject().getSavedSafPath());
    } else {
      builder.outputName(commandBuilder.getOutputPath());
    }

    callback.onCommand(builder.build().toArgArray());
  }

  public void buildVideoCommand() {

    MergeJob mergeJob = commandBuilder.getProject();
    int currentIndex = commandBuilder.getProject().getCurrentIndex();
    // Each clip is encoded to its own Matroska segment named by the current index; index 2 gives
    // TEMP_DIR/temp_2.mkv.
    String tempOutput = AppPaths.TEMP_DIR + TEMP_FILE_PREFIX
            + mergeJob.getCurrentIndex() + MKV_EXTENSION;

    FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
            .overwrite()
            .hideBanner();

    // Speed/trim ranges
    if (commandBuilder.hasStartTrim(currentIndex)) {
      builder.seek(commandBuilder.getStartTime(currentIndex));
    }
    // -t limits the segment to the clip's formatted duration when the clip is trimmed.
    if (commandBuilder.hasTrim(currentIndex)) {
      builder.addExtraArgs(
              String.format(Locale.US,
                      "-t %S",
                      commandBuilder.formatClipDuration(currentIndex)));
    }

    // Input: null placeholder or actual clip
    if (!isValidClip(mergeJob)) {
      // An out-of-range index or a missing input list gives the literal "null" as the input.
      builder.input(NULL_STRING);
    } else {
      // For a clip without video, a nullsrc input is added before the clip, so video comes from
      // input 0 and the clip sits at input 1. Its duration is the current clip duration in
      // seconds.
      if (!mergeJob.hasCurrentVideo()) {
        builder.addExtraArgs(String.format(Locale.US,
                "-f lavfi -i nullsrc=size=%dx%d:duration=%s",
                commandBuilder.getOutputLength(),
                commandBuilder.getDurationLimit(),
                formatSeconds(mergeJob.getCurrentDuration())));
      }
      // The clip's SAF URI and file format are turned into a path FFmpeg can open.
      builder.input(SafPathHelper.readSafPathFromString(
              mergeJob.getInputFiles().get(mergeJob.getCurrentIndex()).getUri(),
              mergeJob.getInputFiles().get(mergeJob.getCurrentIndex()).getFileFormat()));
    }

    // Audio mapping
    if (mergeJob.hasCurrentAudio()) {
      // A clip with both streams maps from input 0. An audio-only clip maps its audio from input 1
      // and the generated video from input 0.
      if (mergeJob.hasCurrentVideo()) {
        builder.addExtraArgs(MAP_AUDIO_AND_VIDEO);
      } else {
        builder.addExtraArgs(MAP_EXTERNAL_AUDIO);
      }
    } else {
      // Use lavfi silent anullsrc as audio input
      builder.format(LAVFI_FORMAT);
      // The silent source comes after the clip: it is input 1 normally, or input 2 when a nullsrc
      // input precedes the clip, which is why the two maps differ.
      builder.addKeyValue(INPUT_FLAG, ANULLSRC_ARG);
      if (mergeJob.hasCurrentVideo()) {
        builder.addExtraArgs(MAP_SILENT_AUDIO_VIDEO);
      } else {
        builder.addExtraArgs(MAP_VIDEO_ONLY);
      }
    }

    // Volume zero for muted segments
    if (commandBuilder.getProject().getCurrentMediaItem().isDeleteAudio()) {
      // Muted clips keep an audio track, but the volume filter sets it to zero over the clip's
      // whole duration.
      builder.addExtraArgs(String.format(Locale.US, AF_VOLUME_TEMPLATE,
              commandBuilder.formatClipDuration(currentIndex)));
    }

    // Every segment is re-encoded with the job's frame rate, codecs, bitrate, sample rate, stereo
    // channels and profile, so all segments share the same parameters.
    builder.frameRate(mergeJob.getFrameRate())
            .audioCodec(mergeJob.getAudioCodec().toString())
            .audioBitrate(mergeJob.getAudioBitrate())
            .sampleRate(mergeJob.getSampleRate())
            .audioChannels(CHANNELS_STEREO)
            .scalePad(
                    commandBuilder.formatClipDuration(currentIndex),
                    commandBuilder.getOutputLength(),
                    commandBuilder.getDurationLimit())
            .videoCodec(mergeJob.getVideoCodec().toString())
            .profile(mergeJob.getConversionProfile());

    // Level 3.0 is applied unless the job asks to remove the level restriction.
    if (!mergeJob.shouldRemoveLevelRestriction()) {
      builder.level(DEFAULT_VIDEO_LEVEL);
    }

    builder.pixelFormat(mergeJob.getPixelFormat())
            .addKeyValue(CRF_FLAG, String.valueOf(mergeJob.getRateFactor()))
            .fflags(null)
            .addKeyValue(PRESET_FLAG, mergeJob.getPreset())
            .videoTimeScale(mergeJob.getVideoTimeScale())
            .colorRange(mergeJob.getColorRange())
            .outputName(tempOutput);

    // shortest stops the endless silent source when the video ends.
    if (!mergeJob.hasCurrentAudio()) {
      builder.shortest();
    }

    // The job's retry flags are appended after all other options when they are set.
    if (mergeJob.getRetryFlags() != null) {
      builder.addExtraArgs(mergeJob.getRetryFlags());
    }
    callback.onCommand(builder.build().toArgArray());
  }

  /**
   * Works like buildVideoCommand, but there is no nullsrc path: video always maps from the clip's
   * 0:v:0 and is copied where the branches below allow.
   */
  public void buildVideoOnlyCommand() {
    MergeJob mergeJob = commandBuilder.getProject();
    int currentIndex = commandBuilder.getProject().getCurrentIndex();
    String tempOutput = AppPaths.TEMP_DIR + TEMP_FILE_PREFIX
            + mergeJob.getCurrentIndex() + MKV_EXTENSION;

    FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
            .overwrite()
            .hideBanner();

    // Seek to the clip's start point
    if (commandBuilder.hasStartTrim(currentIndex)) {
      builder.seek(commandBuilder.getStartTime(currentIndex));
    }

    // -t = truncate to a precise output duration
    if (commandBuilder.hasTrim(currentIndex)) {
      builder.addExtraArgs(String.format(Locale.US,
              "-t %S", commandBuilder.formatClipDuration(currentIndex)));
    }

    // Determine video input: null placeholder or actual file via SAF
    if (!isValidClip(mergeJob)) {
      builder.input(NULL_STRING);
    } else {
      // SAF URI -> file path for FFmpeg
      builder.input(SafPathHelper.readSafPathFromString(
              mergeJob.getInputFiles().get(mergeJob.getCurrentIndex()).getUri(),
              mergeJob.getInputFiles().get(mergeJob.getCurrentIndex()).getFileFormat()));
    }

    if (mergeJob.hasCurrentAudio()) {
      // Map clip's existing audio stream
      builder.addExtraArgs(MAP_AUDIO_AND_VIDEO);    // -map 0:a:0 -map 0:v:0
    } else {
      // Without clip audio, the silent source becomes input 1. Video is copied and only the
      // generated audio is encoded, in stereo with the job's codec.
      builder.format(LAVFI_FORMAT)
              .addKeyValue(INPUT_FLAG, ANULLSRC_ARG)
              .addExtraArgs(MAP_SILENT_AUDIO_VIDEO) // -map 1:a -map 0:v:0
              .copyVideo()
              .audioCodec(mergeJob.getAudioCodec().toString())
              .audioChannels(CHANNELS_STEREO);
    }

    // -af volume=0 - mute audio for silenced clips
    if (commandBuilder.getProject().getCurrentMediaItem().isDeleteAudio() && mergeJob.hasCurrentAudio()) {
      // Filtering audio needs re-encoding, so the clip's own codec, sample rate and channel count
      // are reused while video is still copied.
      builder.copyVideo()
              .addExtraArgs(String.format(Locale.US,
                      AF_VOLUME_TEMPLATE,
                      commandBuilder.formatClipDuration(currentIndex)))
              .audioCodec(mergeJob.getCurrentSelectedFile().getAudioCodec())
              .sampleRate(mergeJob.getCurrentSelectedFile().getSampleRate())
              .audioChannels(String.valueOf(mergeJob.getCurrentSelectedFile().getChannelCount()));
    } else if (mergeJob.hasCurrentAudio()) {
      // A clip with audio that is not muted copies both streams unchanged.
      builder.copyCodecs();
    }

    builder.outputName(tempOutput);
    // shortest is needed only when the endless silent source was added.
    if (!mergeJob.hasCurrentAudio()) {
      builder.shortest();
    }

    if (mergeJob.getRetryFlags() != null) {
      builder.addExtraArgs(mergeJob.getRetryFlags());
    }
      callback.onCommand(builder.build().toArgArray());
  }


  /**
   * Uses the first file's audio codec when video can be copied and the file has one (the parser
   * stores NULL_STRING otherwise); otherwise uses the job's audio codec.
   */
  private String resolveOutputName() {
    if (commandBuilder.getProject().canCopyVideo()
            && !commandBuilder.getProject().getFirstSelectedFile().getAudioCodec().equals(AppPaths.NULL_STRING)) {
      return commandBuilder.getProject().getFirstSelectedFile().getAudioCodec();
    }
    return commandBuilder.getProject().getAudioCodec().toString();
  }

  /**
   * True only when the input list exists and the current index lies inside it; index 3 with three
   * files gives false.
   */
  private boolean isValidClip(MergeJob job) {
    return job.getInputFiles() != null
            && job.getCurrentIndex() >= 0
            && job.getCurrentIndex() < job.getInputFiles().size();
  }

  /**
   * Returns true at the first clip that reports no audio, and false for an empty list.
   * buildAudioCommand uses it to decide whether input 0 is the silent source.
   */
  public boolean hasNonSilentClip(){
    List<MediaItem> clips = commandBuilder.getProject().getInputFiles();

    for (MediaItem item : clips) {
      if(!item.hasAudio())
        return true;
    }
    return false;
  }

  public void setCallback(CommandCallback callback){
    this.callback = callback;
  }

  /**
   * onCommand receives one argument array per stage, and onBatch receives the set from
   * emitMuxCommand; this class calls neither onBuildStarted nor onBuildCompleted.
   */
  public  interface CommandCallback {
    void onCommand(String[] command);
    void onBatch(String[] commands);
    void onBuildStarted();
    void onBuildCompleted();
  }
}
