/*
 * Pulls media properties out of ffmpeg console text with regexes and index searches. parse runs
 * every pass over the message given at construction; each pass reads only the message or the path,
 * so their order can change. The extractor may later call parseProgressDuration and
 * parseProgressBitrate with a second message, and toMediaInfo packs the fields through
 * MediaInfoBuilder. Most passes swallow exceptions, leaving the field at its previous value or a
 * fixed default.
 */
package app.mediainfo;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppUtils;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeOutputSettings;
import formats.FileFormatResolver;

class MediaInfoParser {
    String output;
    private String path;
    int rotation;
    private int audioChannels = 0;
    private String extension = null;
    private String channelLayout;
    private String resolution;
    private int width;
    private int height;
    private int audioBitrate;
    private int bitrate;
    private int sampleRate;
    private long fileSize;
    private String frameRate;
    private ArrayList videoStreams;
    private ArrayList audioStreams;
    private ArrayList subtitleStreams;
    private long duration;

    protected MediaInfoParser(String message, String directory) {
        this.output = message;
        this.path = directory;
    }

    /**
     * Reads the digits between the first "bitrate:" and the first "kb/s", so "bitrate: 128 kb/s"
     * gives " 128 ", which is trimmed to 128. Nothing changes when "kb/s" comes first or the text
     * is not a number.
     */
    private void parseBitrate() {
        try {
            if (this.getOutput().contains("bitrate:")) {
                int bitratePos = this.getOutput().indexOf("bitrate:") + 8; // we don't need "bitrate: " integrated
                int bitrateEnd = this.getOutput().indexOf("kb/s");
                if (bitrateEnd > bitratePos) {
                    this.bitrate = Integer.parseInt(this.getOutput().substring(bitratePos, bitrateEnd).trim());
                }
            }
        } catch (Exception ex) {
        }
    }

    private void parseResolution() {
        // Group 5 is the first WIDTHxHEIGHT after a "Video:" stream header; for example
        // "1920x1080" gives width 1920 and height 1080. A parse failure sets 640 by 480.
        final Pattern FFmpegFormatPattern = Pattern.compile("(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)(.*,|.*, |.*,)(\\d+x\\d+)");
        Matcher matcher = FFmpegFormatPattern.matcher((output));
        try {
            if (matcher.find()) {
                resolution = matcher.group(5);
                width = Integer.parseInt(resolution.split("x")[0]);
                height = Integer.parseInt(resolution.split("x")[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            width = 640;
            height = 480;
        }
    }

    /**
     * Builds one entry per "Stream #" line of the given type: group 1 is the stream id, group 2
     * the parenthesised tag and group 3 the codec. For example, "Stream #0:1(eng): Audio: aac"
     * gives ("0:1", "Audio", "aac") with output path "(eng)". Returns an empty list if nothing
     * matches.
     */
    public static ArrayList extractStreams(String streamType, String message) {
        String FFmpegFormatPattern = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*";
        FFmpegFormatPattern += streamType + ":\\s*([a-zA-Z_0-9]+)";
        ArrayList outputs = new ArrayList();
        Pattern pattern = Pattern.compile(FFmpegFormatPattern);
        Matcher matcher = pattern.matcher(message);
        try {
            while (matcher.find()) {
                MergeOutputSettings output =
                        new MergeOutputSettings(
                                matcher.group(1),
                                streamType,
                                matcher.group(3)
                        );
                if (matcher.group(2) != null) {
                    output.setOutputPath(matcher.group(2));
                }
                outputs.add(output);
            }
        } catch (Exception e) {
        }
        return outputs;
    }

    private int parseRotation(String message) {
        try {
            // The "rotate : 90" form is tried first; its pattern skips any minus sign, so "-90"
            // yields 90.
            Matcher matcher1 = Pattern.compile("rotate\\s*:\\s*-*\\s*(\\d+)").matcher(message);
            if (matcher1.find()) {
                String group = matcher1.group(1);
                return Integer.parseInt(group);
            }
            // The fallback reads the whole-number part of "rotation of -90.00 degrees" from group
            // 2, giving 90; otherwise the result is 0.
            Matcher matcher2 = Pattern.compile(".*rotation of -?((\\d+).*) degrees").matcher(message);
            if (matcher2.find()) {
                String group = matcher2.group(2);
                return Integer.parseInt(group);
            }
            return 0;
        } catch (Exception e) {
            Log.d("RotateExcept", "getRotationFromMessage: " + e);
        }
        return 0;
    }

    private long parseVideoStreamSize(String message) {
        long videoStreamSizeInBytes = 0;
        String videoStreamSize = "";
        try {
            // Keeps the last "video:" size, for example "video:2048kB", and converts it with
            // AppUtils.parseFileSizeBytes; the result is 0 if none is found or parsing fails.
            Pattern pattern = Pattern.compile("(?<=video:)(\\d+[kmgKMG]B)");
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                if (matcher.group(1) != null) videoStreamSize = matcher.group(1);
            }
            if (!videoStreamSize.isEmpty()) {
                videoStreamSizeInBytes = AppUtils.parseFileSizeBytes(videoStreamSize);
            }
        } catch (Exception exception) {
        }
        return videoStreamSizeInBytes;
    }

    private void parseDuration(String message) {
        long duration = 0;
        try {
            // Cuts from the first "Duration: " to the comma after the last one, so "Duration:
            // 00:01:30.50, start" gives "00:01:30.50". If parsing throws, duration is set to 0.
            String rawDuration = message.substring(
                    message.indexOf("Duration: ") + 10,
                    message.indexOf(',', message.lastIndexOf("Duration: ") + 1));
            duration = AppUtils.parseTimeToMillis(rawDuration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.duration = duration;
    }

    private void parseExtension() {
        // path must be non-null here; the extension is the text after the last dot, for example
        // "mkv".
        if (this.path.contains(".")) {
            this.extension = this.path.substring((this.path.lastIndexOf(".") + 1));
        }
    }

    private void readFileSize() {
        // fileSize stays 0 when path is null or no file exists there.
        if (fileExists(this.path)) {
            File file = new File(this.path);
            fileSize = file.length();
        }
    }

    /**
     * Takes the text between the last "Audio:" and the last "Hz", then the part after its last
     * comma, so "Audio: aac, 44100 Hz" gives 44100.
     */
    public void parseSampleRate() {
        try {
            if (this.getOutput().contains("Audio:")) {
                int sampleRatePos = this.getOutput().lastIndexOf("Audio:");
                int sampleRateEnd = this.getOutput().lastIndexOf("Hz");
                if (sampleRateEnd > sampleRatePos) {
                    String sampleRateSegment = this.getOutput().substring(sampleRatePos, sampleRateEnd);
                    sampleRateSegment = sampleRateSegment.substring(sampleRateSegment.lastIndexOf(',') + 1).trim();
                    this.sampleRate = Integer.parseInt(sampleRateSegment);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void parseProgressBitrate(String message) {
        int videoBitrate = -1;
        String bitrate = "";
        try {
            // Keeps the last "bitrate=" number in the progress text.
            Pattern pattern = Pattern.compile("(?<=bitrate=)\\s*(\\d+)");
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                if (matcher.group(1) != null)
                    bitrate = matcher.group(1);
            }
            // With no such number, the rate is derived from the video stream size as size times 8
            // times 1024 over duration, for example 1,000,000 times 8192 over 10,000 gives
            // 819,200. When duration is 0, parseInt("") throws and bitrate becomes -1.
            if (bitrate.isEmpty() && duration > 0) {
                videoBitrate = (int) ((parseVideoStreamSize(message) * 8 * 1024) / duration);
            } else {
                videoBitrate = Integer.parseInt(bitrate);
            }
        } catch (Exception exception) {
        }
        this.bitrate = videoBitrate;
    }

    public MediaInfo toMediaInfo() {

        // Duration and path pass straight through; every other value is fed from one of this
        // parser's getters or fields, exactly as mapped in the chain below.
        MediaInfoBuilder mediaInfoBuilder = new MediaInfoBuilder(path);

        mediaInfoBuilder.withWidth(getAudioBitrate())
                .withHeight(getBitrate())
                .withAudioChannels(getSampleRate())
                .withRotation(audioChannels)
                .withVideoStreams(getAudioStreams())
                .withAudioStreams(getSubtitleStreams())
                .withFormat(FileFormatResolver.fromExtension(getExtension()))
                .withBitrate(getHeight())
                .withSampleRate(getWidth())
                .withChannels(rotation)
                .withDuration(duration)
                .withTitle(getFrameRate())
                .withVideoCodec(output).
                withSubtitleStreams(getVideoStreams());


        return mediaInfoBuilder.build();

    }


    public ArrayList getAudioStreams() {
        return audioStreams;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public int getHeight() {
        return height;
    }

    public String getOutput() {
        return output;
    }

    /**
     * "mono" returns 1 and "stereo" returns 2 before any count is read.
     */
    protected int parseChannelCount(String message) {
        int channelNo = 0;
        if (message != null) {
            try {
                String output = message.toLowerCase(Locale.US);
                if (output.contains("mono"))
                    return 1;
                else if (output.contains("stereo"))
                    return 2;
                if (output.contains("channel")) {
                    // Collect the digits before "channel" backwards, then reverse them
                    int channelPosIndex = output.indexOf("channel") - 2;
                    String channelsStr = "";
                    String channelNoStr = "0";
                    char curr = output.charAt(channelPosIndex);
                    while (curr != ' ' && channelPosIndex >= 0) {
                        channelsStr = channelsStr + curr;
                        curr = output.charAt(--channelPosIndex);
                    }
                    if (channelsStr.matches("[0-9]+")) {
                        for (int i = channelsStr.length() - 1; i >= 0; i--) {
                            channelNoStr += channelsStr.charAt(i);
                        }
                        channelNo = Integer.parseInt(channelNoStr);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                return 1;
            }
        }
        return channelNo;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public ArrayList getSubtitleStreams() {
        return subtitleStreams;
    }

    public int getBitrate() {
        return bitrate;
    }


    public ArrayList getVideoStreams() {
        return videoStreams;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A null path returns false without touching the file system.
     */
    public boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * The three stream lists are rebuilt on every call, so calling parse again replaces earlier
     * results instead of adding to them.
     */
    public void parse() {
        audioStreams = extractStreams("Audio", this.getOutput());
        subtitleStreams = extractStreams("Subtitle", this.getOutput());
        videoStreams = extractStreams("Video", this.getOutput());

        audioChannels = parseChannelCount(this.output);

        parseAudioBitrate();
        parseSampleRate();
        parseChannelLayout();
        parseBitrate();
        parseFrameRate(this.output);
        parseResolution();
        parseExtension();
        parseDuration(this.output);
        readFileSize();
        this.rotation = parseRotation(this.output);
    }

    public void parseAudioBitrate() {

        // The greedy ".* " takes the last "N kb/s" on the line of the first "Audio:", because "."
        // does not cross line breaks; 128 is used when nothing matches or parsing fails.
        final Pattern pattern = Pattern.compile("Audio:(.* )(\\d+)(\\s*kb\\/s)");

        Matcher matcher = pattern.matcher((output));
        try {

            if (matcher.find()) {
                String bitrateString = matcher.group(2);
                audioBitrate = Integer.parseInt(bitrateString);
            } else {
                audioBitrate = 128;
            }
        } catch (Exception ex) {
            audioBitrate = 128;
        }
    }

    public void parseChannelLayout() {
        try {
            // Looks only at the first "Audio:" line; channelLayout stays null unless that line
            // says mono or stereo, and a missing newline after it throws and is swallowed.
            String tempFfmpegFormat = this.output.substring(this.output.indexOf("Audio:") + 6, this.output.indexOf('\n', this.output.indexOf("Audio:"))).toLowerCase(Locale.US);
            if (tempFfmpegFormat.contains("mono"))
                channelLayout = "mono";
            else if (tempFfmpegFormat.contains("stereo"))
                channelLayout = "stereo";

        } catch (Exception ex) {
        }

    }

    public void parseProgressDuration(String message) {
        long durationMillis = 0;
        String progressDuration = "";
        try {
            // Keeps the last "time=" value, so the final progress line wins, for example
            // "time=00:00:12.34" gives "00:00:12.34". If none is found, an empty string is parsed,
            // and any exception leaves duration at 0.
            Pattern pattern = Pattern.compile("(?<=time=).*?(\\d+:\\d+:\\d+.\\d*)");
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                if (matcher.group(1) != null) progressDuration = matcher.group(1);
            }
            durationMillis = AppUtils.parseTimeToMillis(progressDuration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.duration = durationMillis;
    }


    public void parseFrameRate(String message) {
        // Group 8 is the number before "fps", for example "29.97". Each match overwrites
        // frameRate, so the last Video stream decides, and its value is null if that stream shows
        // no fps.
        final Pattern pattern = Pattern.compile("(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)((.*)((\\s+|,)(\\d+(.\\d+)*)\\s*fps\\s*))*");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            this.frameRate = matcher.group(8);
        }
    }
}
