/*
 * Runs ffmpeg with an input and no output, so it prints the input's header and stream lines. It
 * then reads that log with regular expressions and string scans into duration, streams, audio
 * codec, frame rate, resolution, bitrates, sample rate, channel layout, rotation and colour range.
 * When duration or video bitrate stays non-positive, a second stream-copy pass to the null muxer
 * runs on another worker thread, and CopyProbeHandler fills those values from its progress output.
 * The running flag, cleared by whichever handler ends the probe, decides whether the first pass's
 * onFinish reaches the caller. The getters supply defaults for values the log lacked.
 */
package app.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager.model.Metadata2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.report.BugReporter;
import app.util.AppUtils;
import app.util.SafPathHelper;

public class MediaProbeTask extends BaseCommandBuilder implements MediaTask {
  /**
   * Maps ffmpeg audio codec names to format names, is filled by initCodecMap, and is looked up
   * with lower-cased keys.
   */
  private HashMap codecMap;

  /**
   * Copied from the ProcessingInfo when execute runs; parseDuration and parseTime return it
   * whenever their parsing throws.
   */
  private long fallbackDuration;

  private int audioSampleRate;

  private int audioBitrate;

  private boolean videoFound;

  private boolean audioFound;

  private int rotation = 0;

  private String audioCodec = null;

  /**
   * Static, so it is shared by every instance. A parseStreams call that finds a video frame rate
   * sets it. Each probe clears it first and keeps its own copy in probeVideoStreamId.
   */
  private static String videoStreamId;

  /**
   * This probe's own copy of the last video stream id that had a frame rate, taken while holding
   * the class lock. Null means no such stream was found.
   */
  private String probeVideoStreamId;

  private String resolution;

  private String frameRate;

  private String logOutput;

  private AudioChannel audioChannel;

  private Metadata2 mediaInfo;

  /**
   * Set from the header Duration line first; if that is non-positive, the copy pass's last time=
   * value is used. computeBitrate divides by it.
   */
  private long duration;

  private String colorRange = ColorRange.TV.getValue();

  /**
   * The caller's handler. The constructor gives the base class null and installs its own handler,
   * which forwards to this one.
   */
  private ExecuteBinaryResponseHandler handler;

  /**
   * True from the start of the worker run until a handler clears it. stop acts only while it is
   * true, and onFinish forwards only once it is false.
   */
  private boolean running = false;

  private ProcessingInfo processingInfo;

  private ArrayList subtitleStreams;

  /**
   * Holds only video streams without a parsed frame rate; the stream that has one is tracked by id
   * instead.
   */
  private ArrayList videoStreams;

  /**
   * In kb/s as printed by ffmpeg, reduced by 15 percent. Zero or below sends the probe into the
   * copy pass.
   */
  private int videoBitrate;

  private ArrayList audioStreams;

  public MediaProbeTask(Context context, ExecuteBinaryResponseHandler responseHandler) {
    // Both setup steps run here, so the codec map and the replacement handler exist before execute
    // can start a command.
    super(context, null);
    this.handler = responseHandler;
    initCodecMap();
    initHandler();
  }

  private void initHandler() {
    setResponseHandler(new ExecuteBinaryResponseHandler() {
      @Override
      public void onFailure(String logOutput) {
        super.onFailure(logOutput);

        BugReporter.INSTANCE.logFileInfo(logOutput);

        writeLogOutput(MediaProbeTask.this, logOutput);
        writeDuration(MediaProbeTask.this, readParsedDuration(MediaProbeTask.this, logOutput));
        // Audio streams are stored before readAudioCodec, because detectAudioCodec reads them
        // through getAudioStreamCodecs.
        writeAudioStreams(MediaProbeTask.this, parseStreams("Audio", logOutput));
        writeSubtitleStreams(MediaProbeTask.this, parseStreams("Subtitle", logOutput));
        // The class lock covers resetting the shared static id, parsing video streams and copying
        // the id, so two probes inside this block cannot mix up their ids.
        synchronized (MediaProbeTask.class) {
          videoStreamId = null;
          writeVideoStreams(MediaProbeTask.this, parseStreams("Video", logOutput));
          MediaProbeTask.this.probeVideoStreamId = videoStreamId;
        }
        writeAudioCodec(MediaProbeTask.this, readAudioCodec(MediaProbeTask.this, logOutput));
        writeMediaInfo(MediaProbeTask.this, readMediaInfo(MediaProbeTask.this, logOutput));
        writeFrameRate(MediaProbeTask.this, parseFrameRate(logOutput));
        applyResolution(MediaProbeTask.this, logOutput);
        parseAudioBitrate(logOutput);
        applyVideoBitrate(MediaProbeTask.this, logOutput);
        applyAudioStream(MediaProbeTask.this, logOutput);
        applyVideoStream(MediaProbeTask.this, logOutput);
        parseAudioSampleRate(logOutput);
        parseAudioChannel(logOutput);
        applyRotation(MediaProbeTask.this, logOutput);
        writeColorRange(MediaProbeTask.this, readColorRange(MediaProbeTask.this, logOutput));
        // When duration or bitrate is still missing, running stays true and the caller hears from
        // CopyProbeHandler after the copy pass. Otherwise the probe ends here and the caller gets
        // the log through onFailure.
        if (readDuration(MediaProbeTask.this) <= 0 || readVideoBitrate(MediaProbeTask.this) <= 0) {
          runFallbackProbe(MediaProbeTask.this, logOutput);
        } else if (readHandler(MediaProbeTask.this) != null) {
          writeRunning(MediaProbeTask.this, false);
          readHandler(MediaProbeTask.this).onFailure(logOutput);
        } else {
          writeRunning(MediaProbeTask.this, false);
        }

      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Skipped while the copy pass is pending, so in that case the caller's onFinish arrives
        // only from CopyProbeHandler.
        if (readHandler(MediaProbeTask.this) != null && !MediaProbeTask.this.running) {
          readHandler(MediaProbeTask.this).onFinish();
        }
      }
    });
  }

  @Override
  public void stop() {
    if (running) {
      super.stop();
    }
  }

  @Override
  public void execute(ProcessingInfo processingInfo1) {
    this.processingInfo = processingInfo1;
    startWorkerThread(new Runnable() {
      @Override
      public void run() {
        // Set on the worker thread before the command starts, so a handler clearing it later
        // leaves it false.
        running = true;
        String[] command = buildProbeCommand(processingInfo);
        // Set before executing so that a failed duration or time parse returns the given duration instead.
        fallbackDuration = processingInfo.getDuration();
        executeCommand(command);
      }
    });
  }

  public String[] buildProbeCommand(ProcessingInfo processingInfo1) {
    final String FFMPEG_PROBE_COMMAND;
    final String FFMPEG_PROBE_COMMAND_TEMPLATE =
            "-hide_banner -y -i "
                    + "INPUT_FILE_PATH";

    FFMPEG_PROBE_COMMAND = FFMPEG_PROBE_COMMAND_TEMPLATE;

    String[] command = FFMPEG_PROBE_COMMAND.split(" ");
    // A non-null input Uri selects the SAF path, otherwise the plain input path is used.
    if (processingInfo1.getInputUri() != null) {
      replaceArg(command, "INPUT_FILE_PATH", SafPathHelper.readSafPath(processingInfo1.getInputUri(), processingInfo1.getInputFormat()));
    } else {
      replaceArg(command, "INPUT_FILE_PATH", processingInfo1.getInputPath());
    }
    return command;
  }

  /**
   * CopyProbeHandler and the anonymous handler reach the private fields and parsers through these
   * static read, write and apply helpers, each of which takes the task explicitly.
   */
  static void writeMediaInfo(MediaProbeTask task, Metadata2 info) {
    task.mediaInfo = info;
  }

  static void writeColorRange(MediaProbeTask task, String range) {
    task.colorRange = range;
  }

  static void writeFrameRate(MediaProbeTask task, String rate) {
    task.frameRate = rate;
  }

  static void writeLogOutput(MediaProbeTask task, String output) {
    task.logOutput = output;
  }

  static void writeAudioStreams(MediaProbeTask task, ArrayList streams) {
    task.audioStreams = streams;
  }

  static void writeSubtitleStreams(MediaProbeTask task, ArrayList streams) {
    task.subtitleStreams = streams;
  }

  static void writeDuration(MediaProbeTask task, long duration) {
    task.duration = duration;
  }

  static void writeVideoStreams(MediaProbeTask task, ArrayList streams) {
    task.videoStreams = streams;
  }

  static void writeVideoBitrate(MediaProbeTask task, int bitrate) {
    task.videoBitrate = bitrate;
  }

  static void writeAudioCodec(MediaProbeTask task, String audioCodec) {
    task.audioCodec = audioCodec;
  }

  static ProcessingInfo readProcessingInfo(MediaProbeTask task) {
    return task.processingInfo;
  }

  static ExecuteBinaryResponseHandler readHandler(MediaProbeTask task) {
    return task.handler;
  }

  static long readDuration(MediaProbeTask task) {
    return task.duration;
  }

  static int readVideoBitrate(MediaProbeTask task) {
    return task.videoBitrate;
  }

  static long readParsedTime(MediaProbeTask task, String logOutput) {
    return task.parseTime(logOutput);
  }

  static int readComputedBitrate(MediaProbeTask task, String logOutput) {
    return task.computeBitrate(logOutput);
  }

  static void writeRunning(MediaProbeTask task, boolean running) {
    task.running = running;
  }

  static long readParsedDuration(MediaProbeTask task, String logOutput) {
    return task.parseDuration(logOutput);
  }

  static String readColorRange(MediaProbeTask task, String logOutput) {
    return task.detectColorRange(logOutput);
  }

  static String readAudioCodec(MediaProbeTask task, String logOutput) {
    return task.detectAudioCodec(logOutput);
  }

  static Metadata2 readMediaInfo(MediaProbeTask task, String logOutput) {
    return task.parseMediaInfo(logOutput);
  }

  static void applyVideoBitrate(MediaProbeTask task, String logOutput) {
    task.parseVideoBitrate(logOutput);
  }

  static void applyResolution(MediaProbeTask task, String logOutput) {
    task.parseResolution(logOutput);
  }

  static void applyRotation(MediaProbeTask task, String logOutput) {
    task.parseRotation(logOutput);
  }

  static void applyAudioStream(MediaProbeTask task, String logOutput) {
    task.detectAudioStream(logOutput);
  }

  static void applyVideoStream(MediaProbeTask task, String logOutput) {
    task.detectVideoStream(logOutput);
  }

  static void runFallbackProbe(MediaProbeTask task, String logOutput) {
    task.runCopyProbeAsync(logOutput);
  }

  private void runCopyProbeAsync(String logOutput) {

    startWorkerThread(
            () -> runCopyProbe(logOutput));
  }

  private void runCopyProbe(String logOutput) {
    // Stream-copying to the null muxer makes ffmpeg read the whole input and print the time=,
    // bitrate= and final video: size figures that parseTime, computeBitrate and parseVideoSize
    // read.
    final String probeCommand = "-hide_banner -y -i " + "INPUT_FILE_PATH" + " -c copy -f null /dev/null";
    String[] cmd = probeCommand.split(" ");
    if (processingInfo.getInputUri() != null) {
      replaceArg(cmd, "INPUT_FILE_PATH", SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat()));
    } else {
      replaceArg(cmd, "INPUT_FILE_PATH", processingInfo.getInputPath());
    }
    executeCommand(cmd, new CopyProbeHandler(this, logOutput));
  }

  public static ArrayList parseStreams(String streamType, String logOutput) {
    // Group 1 is the stream id such as 0:1, group 2 the last bracketed language tag, group 3 the
    // codec word after the type, and group 6 a title value. Each match extends until a following
    // Stream.
    final String BY_TYPE_STREAM_REGEX = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*"
      + streamType
      + ":\\s*([a-zA-Z_0-9]+)((title\\s*:\\s*([^\\n]+)\\s*|.|\\n)(?!Stream))*";
    ArrayList streams = new ArrayList();

    Pattern pattern = Pattern.compile(BY_TYPE_STREAM_REGEX);
    Matcher m = pattern.matcher(logOutput);


    try {
      while (m.find()) {
        StreamInfo stream = new StreamInfo(m.group(1), streamType, true);
        stream.setCodec(m.group(3));
        if (m.group(2) != null) stream.setAppendText(m.group(2));
        try {
          // A tag of (eng) becomes eng.
          if (m.group(2) != null) stream.setLanguage(m.group(2).replaceAll("[()]", ""));
          if (m.groupCount() >= 6 && m.group(6) != null) stream.setTitle(m.group(6));
        } catch (Exception ignored) {
        }

        // For Stream #0:0(und): Video: h264 ..., 29.97 fps the match has a frame rate, so it is
        // left out of the list and videoStreamId becomes 0:0. A video stream without fps is listed
        // instead, and later matches overwrite the id.
        String frameRate = parseFrameRate(m.group());
        if (streamType.equalsIgnoreCase("Video") && frameRate == null) {
          streams.add(stream);
        } else if (!streamType.equalsIgnoreCase(("Video"))) {
          streams.add(stream);
        }

        if (streamType.equalsIgnoreCase("Video") && frameRate != null) {
          videoStreamId = m.group(1);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return streams;
  }

  private void parseVideoBitrate(String logOutput) {
    try {
      if (logOutput.contains("bitrate:")) {
        // Uses the first bitrate: in the log, the total on the Duration line. For example,
        // bitrate: 1200 kb/s gives 1200 minus 180, which is 1020.
        int startIndex = logOutput.indexOf("bitrate:") + 8;
        int endIndex = logOutput.indexOf("kb/s");
        if (endIndex > startIndex) {
          String bitrateString = logOutput.substring(startIndex, endIndex).trim();
          int bitrateValue = Integer.parseInt(bitrateString);
          double percent = bitrateValue * 0.15d;
          videoBitrate = (int) (bitrateValue - percent);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // reads the colour range from the pixel format details of the video stream
  private String detectColorRange(String logOutput) {
    // For Video: h264 (High), yuv420p(tv, bt709), the lazy part stops at the first comma, so group
    // 3 is yuv420p and group 4 is tv. Only a value equal to ColorRange.PC's value maps to PC and
    // any other maps to TV. A log with no matching video line gives an empty string.
    Pattern pattern = Pattern.compile("(?<=Stream #)(\\d+:\\d+)[\\[\\]0-9A-Za-z]{0,15}(\\([a-zA-Z]*\\))*\\s*:\\s*Video: .*?, ([a-zA-Z0-9]+)+\\(([^,]+)");
    Matcher m = pattern.matcher(logOutput);
    try {
      if (m.find()) {
        String range = m.group(4);
        if (Objects.equals(range, ColorRange.PC.getValue())) {
          return ColorRange.PC.getValue();
        }
        return ColorRange.TV.getValue();
      }
      return "";
    } catch (Exception e) {
      return ColorRange.TV.getValue();
    }
  }

  private String detectAudioCodec(String logOutput) {
    try {
      // All audio streams must share one codec to get a result: aac and aac give aac, while aac
      // and mp3 give null. With no streams the null codec throws and null is returned, as it also
      // is for codecs missing from the map.
      String[] audioStreamCodecs = getAudioStreamCodecs(logOutput);
      String codec = audioStreamCodecs.length > 0 ? audioStreamCodecs[0] : null;
      for (int i = 0; i < audioStreamCodecs.length; i++) {
        if (!audioStreamCodecs[i].equalsIgnoreCase(codec)) {
          return null;
        }
      }
      return (String) codecMap.get(codec.toLowerCase(Locale.US));
    } catch (Exception e) {
      return null;
    }
  }

  private int computeBitrate(String logOutput) {
    int bitrate = -1;
    try {
      String bitrateStr = "";
      // The last bitrate= figure comes from the final progress line of the copy pass.
      Pattern pattern = Pattern.compile("(?<=bitrate=)\\s*(\\d+)");
      Matcher m = pattern.matcher(logOutput);
      while (m.find()) {
        if (m.group(1) != null) bitrateStr = m.group(1);
      }
      // Without such a figure, the bitrate is estimated as the last video: size times 8192 over
      // duration. Size 1000000 and duration 100000 give 81920, reduced by 15 percent to 69632.
      // With neither source, parseInt on the empty text throws and -1 is returned without the
      // reduction.
      if (bitrateStr.isEmpty() && duration > 0) {
        long size = parseVideoSize(logOutput);
        bitrate = (int) ((size * 8192) / duration);
      } else {
        bitrate = Integer.parseInt(bitrateStr);
      }
    } catch (Exception e) {
      return -1;
    }
    double percent = bitrate * 0.15;
    bitrate -= percent;
    return bitrate;
  }

  private long parseDuration(String logOutput) {
    long milliseconds;
    try {
      // For Duration: 00:01:23.45, start: 0.000000 the match runs from just after Duration:
      // through the time, and trimming leaves 00:01:23.45.
      Pattern pattern = Pattern.compile("(?<=Duration:).* (\\d+:\\d+:\\d+.\\d*)");
      Matcher m = pattern.matcher(logOutput);
      String durationStr;
      if (m.find()) {
        durationStr = logOutput.substring(m.start(), m.end()).trim();
      } else {
        // Otherwise the text between the first Duration: and the comma after the last one is
        // parsed. Anything that throws returns fallbackDuration.
        int startIndex = logOutput.indexOf("Duration: ") + 10;
        int endIndex = logOutput.indexOf(',', logOutput.lastIndexOf("Duration: ") + 1);
        durationStr = logOutput.substring(startIndex, endIndex);
      }
      milliseconds = AppUtils.parseTimeToMillis(durationStr);
    } catch (Exception e) {
      e.printStackTrace();
      return fallbackDuration;
    }
    return milliseconds;
  }

  private long parseTime(String logOutput) {
    long milliseconds;
    String timeStr = "";
    try {
      Pattern pattern = Pattern.compile("(?<=time=).*?(\\d+:\\d+:\\d+.\\d*)");
      Matcher m = pattern.matcher(logOutput);
      // The last time= value, from the copy pass's final progress line, gives how far ffmpeg read.
      while (m.find()) {
        if (m.group(1) != null) timeStr = m.group(1);
      }
      milliseconds = AppUtils.parseTimeToMillis(timeStr);
    } catch (Exception e) {
      e.printStackTrace();
      return fallbackDuration;
    }
    return milliseconds;
  }

  private long parseVideoSize(String logOutput) {
    String size = "";
    try {
      // Reads the last video: figure such as 2048kB from the copy pass's closing statistics. A
      // missing or unparsable figure gives 0.
      Pattern pattern = Pattern.compile("(?<=video:)(\\d+[kmgKMG]B)");
      Matcher m = pattern.matcher(logOutput);
      while (m.find()) {
        if (m.group(1) != null) size = m.group(1);
      }
      if (!size.isEmpty()) {
        return AppUtils.parseFileSizeBytes(size);
      }
    } catch (Exception ignored) {
    }
    return 0;
  }

  private Metadata2 parseMediaInfo(String logOutput) {
    Metadata2 metadata = new Metadata2();
    for (String key : (List<String>) metadata.getKeys()) {
      // For each metadata key, the text after key: up to the line end is stored. It is matched
      // case-insensitively from the Input # header onward, and later matches overwrite earlier
      // ones.
      Pattern pattern = Pattern.compile("(?<=Input #).*" + "(((?i)" + key + "\\s*:\\s*([^\\n]+)\\s*|.|\\n)(?!Stream))*");
      Matcher m = pattern.matcher(logOutput);
      while (m.find()) {
        if (m.groupCount() >= 3 && m.group(3) != null) {
          metadata.setValue(key, m.group(3));
        }
      }
    }
    return metadata;
  }

  public static String parseFrameRate(String logOutput) {
    String frameRateStr = null;
    // Group 8 is the number before fps on a Video stream line: 29.97 fps gives 29.97, 1k fps gives
    // 1000.0 and 25 fps gives 25.0.
    Pattern pattern = Pattern.compile("(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)((.*)((\\s+|,)(\\d+(.\\d+|k)*)\\s*fps\\s*))*");
    Matcher m = pattern.matcher(logOutput);
    while (m.find()) {
      // The last match wins even when it has no fps. A null value then throws below, so null is
      // returned, as it is when nothing matched.
      frameRateStr = m.group(8);
    }
    try {
      if (frameRateStr.charAt(frameRateStr.length() - 1) == 'k') {
        return String.valueOf(Double.parseDouble(frameRateStr.substring(0, frameRateStr.length() - 1)) * 1000);
      } else {
        return String.valueOf(Double.parseDouble(frameRateStr));
      }
    } catch (Exception e) {
      return null;
    }
  }

  private void detectVideoStream(String logOutput) {
    if (logOutput.contains("Video:")) {
      // Any Video: text in the log counts, with or without a frame rate.
      videoFound = true;
    }
  }

  private void detectAudioStream(String logOutput) {
    if (logOutput.contains("Audio:")) {
      audioFound = true;
    }
  }

  private void parseRotation(String logOutput) {
    int rotation = 0;

    try {
      // The first rotate: tag is used and a minus sign is dropped, so rotate : -90 gives 90.
      // Failing that, a rotation of -90.00 degrees line gives 90 from group 2, and with neither
      // the rotation is 0.
      Pattern pattern = Pattern.compile("rotate\\s*:\\s*-*\\s*(\\d+)");
      Matcher m = pattern.matcher(logOutput);
      if (m.find()) {
        rotation = Integer.parseInt(m.group(1));
      } else {
        Pattern rotationPattern =
          Pattern.compile("" +
            ".*rotation of -?" +
            "((\\d+).*)" +
            " degrees");
        Matcher rotationMatcher = rotationPattern.matcher(logOutput);
        if (rotationMatcher.find()) {
          rotation = Integer.parseInt(rotationMatcher.group(2));
        }
      }
    } catch (Exception e) {
      Log.d("RotateExcept", "getRotationFromMessage: " + e);
    }

    this.rotation = rotation;
  }

  private void parseResolution(String logOutput) {
    if (logOutput.contains("Video:")) {
      // Tokens are taken from after the first Video: with commas turned to spaces, and the first
      // WxH token such as 1920x1080 is kept. If none matches, resolution stays null.
      String[] streamData = logOutput.substring(
        // Video: <codec>
        logOutput.indexOf("Video: ") + 7).replaceAll(",", " ").split(" ");
      for (int i = 0; i < streamData.length; i++) {
        Pattern pattern = Pattern.compile("\\d+x\\d+");
        if (pattern.matcher(streamData[i]).matches()) {
          resolution = streamData[i];
          break;
        }
      }
    }
  }

  private int parseAudioBitrateValue(String input) {
    // Only a kb/s token seen after Audio: and before any later Video: counts. For Audio: aac (LC),
    // 44100 Hz, stereo, fltp, 128 kb/s the token before kb/s gives 128. A non-numeric token, or no
    // such kb/s, returns the 128 default.
    String raw = input.replaceAll(",", " ").replaceAll("\n", " ");
    String[] streamData = raw.split(" ");
    boolean isAudio = false;
    for (int i = 0; i < streamData.length; i++) {
      if (streamData[i].equals("Audio:")) {
        isAudio = true;
      } else if (streamData[i].equals("Video:")) isAudio = false;
      if (streamData[i].equalsIgnoreCase("kb/s") && isAudio) {
        try {
          return Integer.parseInt(streamData[i - 1]);
        } catch (NumberFormatException e) {
          break;
        }
      }
    }
    return defaultAudioBitrate();
  }

  private int defaultAudioBitrate() {
    return 128;
  }

  public void parseAudioSampleRate(String logOutput) {
    try {
      if (logOutput.contains("Audio:")) {
        int startIndex = logOutput.lastIndexOf("Audio:");
        int endIndex = logOutput.lastIndexOf("Hz");
        if (endIndex > startIndex) {
          String streamInfo = logOutput.substring(startIndex, endIndex);
          // The text between the last Audio: and the last Hz is cut after its last comma, so
          // Audio: aac (LC), 44100 Hz gives 44100. An Hz that comes before that Audio:, or a parse
          // error, leaves the rate unchanged.
          int audioSampleRate = Integer.parseInt(streamInfo.substring(streamInfo.lastIndexOf(',') + 1).trim());
          this.audioSampleRate = audioSampleRate;
        }
      }
    } catch (Exception ignored) {
    }
  }

  private void initCodecMap() {
    // Several codecs share a format name; for example, vorbis and opus both map to ogg.
    codecMap = new HashMap();
    codecMap.put("aac", "aac");
    codecMap.put("mp3", "mp3");
    codecMap.put("mp2", "mp2");
    codecMap.put("vorbis", "ogg");
    codecMap.put("opus", "ogg");
    codecMap.put("wmav2", "wma");
    codecMap.put("wmav1", "wma");
    codecMap.put("amr_nb", "amr");
    codecMap.put("amr_wb", "amr");
    codecMap.put("pcm_s16le", "wav");
    codecMap.put("alac", "alac");
    codecMap.put("flac", "flac");
    codecMap.put("ac3", "ac3");
    codecMap.put("m4b", "m4b");
  }

  public ArrayList getSubtitleStreams() {
    if (subtitleStreams == null) {
      subtitleStreams = new ArrayList();
    }
    return subtitleStreams;
  }


  public int getVideoBitrate() {
    // Zero, meaning never set, is reported as -1, while negatives from computeBitrate pass through
    // as they are.
    if (videoBitrate != 0) {
      return videoBitrate;
    }
    return -1;
  }

  public String[] getResolution() {
    // Without a parsed WxH the caller gets 640 and 480; otherwise 1920x1080 splits into 1920 and
    // 1080.
    if (resolution == null) return new String[]{"640", "480"};
    return resolution.split("x");
  }

  public int getRotation() {
    return rotation;
  }

  public String getVideoStreamId() {
    return probeVideoStreamId;
  }

  public boolean hasAudio() {
    return audioFound;
  }

  public boolean hasVideoStream() {
    // Needs both a Video: anywhere in the log and a video stream that had a frame rate.
    return videoFound && probeVideoStreamId != null;
  }

  public int getAudioBitrate() {
    return audioBitrate != 0 ? audioBitrate : defaultAudioBitrate();
  }

  public void parseAudioBitrate(String logOutput) {
    if (logOutput.contains("Audio:")) {
      int startIndex = logOutput.lastIndexOf("Audio:");
      // Spans from the last Audio: through the last kb/s. If no kb/s follows that Audio:,
      // audioBitrate stays 0 and the label reads Original, while a span without a usable figure
      // stores the 128 default.
      int endIndex = logOutput.lastIndexOf("kb/s") + 4;
      if (endIndex > startIndex) {
        String streamInfo = logOutput.substring(startIndex, endIndex);
        this.audioBitrate = parseAudioBitrateValue(streamInfo);
      }
    }
  }

  public String getAudioBitrateLabel() {
    return audioBitrate != 0 ? String.valueOf(audioBitrate) : "Original";
  }

  public AudioChannel getAudioChannel() {
    return audioChannel == null ? AudioChannel.ORIGINAL : audioChannel;
  }

  public void parseAudioChannel(String logOutput) {
    try {
      // Looks only at the first Audio: line, lower-cased, and checks mono before 5.1 and 7.1.
      // Anything else, or a thrown exception, gives STEREO.
      String streamInfo = logOutput.substring(logOutput.indexOf("Audio:") + 6, logOutput.indexOf('\n', logOutput.indexOf("Audio:"))).toLowerCase(Locale.US);
      if (streamInfo.contains("mono")) {
        audioChannel = AudioChannel.MONO;
      } else if (streamInfo.contains("5.1")) {
        audioChannel = AudioChannel.SURROUND_5_1;
      } else if (streamInfo.contains("7.1")) {
        audioChannel = AudioChannel.SURROUND_7_1;
      } else {
        audioChannel = AudioChannel.STEREO;
      }
    } catch (Exception e) {
      audioChannel = AudioChannel.STEREO;
    }
  }

  public String[] getAudioStreamCodecs(String logOutput) {
    // Codecs come from audioStreams, so writeAudioStreams must have run first.
    String[] codecs = new String[audioStreams.size()];
    for (int i = 0; i < audioStreams.size(); i++) {
      codecs[i] = ((StreamInfo) audioStreams.get(i)).getCodec();
    }
    return codecs;
  }

  public String getAudioCodec() {
    return audioCodec;
  }

  public ArrayList getAudioStreams() {
    if (audioStreams == null) {
      audioStreams = new ArrayList();
    }
    return audioStreams;
  }

  public long getDuration() {
    return duration;
  }

  public String getLogOutput() {
    return logOutput;
  }

  public Metadata2 getMediaInfo() {
    return mediaInfo != null ? mediaInfo : new Metadata2();
  }

  public String getColorRange() {
    return colorRange;
  }

  public String getFrameRate() {
    // 23.98 is reported when no frame rate was parsed.
    return frameRate == null ? "23.98" : frameRate;
  }

  public String getAudioSampleRate() {
    return audioSampleRate == 0 ? "Original" : String.valueOf(audioSampleRate);
  }
}
