/*
 * Pulls media properties out of a probe's text report, which has "Stream #" and "Duration:" lines,
 * and hands them to a MediaInfoBuilder. Construct it with the text, path and name, call parse() to
 * fill the fields by regex and substring scans, then call toMediaInfo() to build the result.
 * Fields start with defaults (5000 and 192 kb/s, 48000 Hz, UNKNOWN pixel format and color range).
 * A scan that finds nothing or throws keeps its default or a fallback. parse() runs rotation
 * before resolution, because the resolution step swaps width and height for quarter turns.
 * parseBitrateFromProgress and parseProgressDuration read progress lines separately and overwrite
 * bitrate and duration; the bitrate fallback divides by duration.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import android.util.Log;

import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.PixelFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.TrackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import formats.FileFormatResolver;
import app.storage.MediaUtils;
import app.util.AppPaths;

class MediaInfoParser {

    /**
     * Video bitrate in kb/s; parseBitrateFromProgress can replace it with -1 when a progress line
     * yields nothing usable.
     */
    private int bitrate = 5000;
    private int audioBitrate = 192;
    private long duration;
    private String filePath;
    private String codec;
    private final String name;
    private String audioCodec;
    private String pixelFormat = PixelFormat.UNKNOWN.getValue();
    private String colorRange = ColorRange.UNKNOWN.getValue();
    private String audioLayout;
    private String frameRate;
    private String fps;


    String mediaInfoText;
    private int width;
    private int height;
    private int channels = 0;
    private long sampleRate = 48000;
    private String extension = null;
    /**
     * Stays -1 until parse() runs, because parseRotation returns 0 when it finds nothing.
     */
    private int rotation = -1;
    private String resolution;

    private ArrayList audioStreams;
    private ArrayList subtitleStreams;
    private ArrayList videoStreams;
    private long fileSize;

    protected MediaInfoParser(String mediaInfoText, String filePath, String name) {
        this.mediaInfoText = mediaInfoText;
        this.filePath = filePath;
        this.name = name;
    }

    /**
     * fileSize stays 0 when the path is null or names no existing file.
     */
    private void readFileSize() {
        if (fileExists(filePath)) {
            fileSize = new File(filePath).length();
        }
    }

    private void parsePixelFormat() {
        // Group 3 is the first token after the first ", " on a video stream line, so "Video: h264
        // (High), yuv420p(tv, bt709)" gives "yuv420p".
        String pattern = "(?<=Stream #)(\\d+:\\d+)[\\[\\]0-9A-Za-z]{0,15}(\\([a-zA-Z]*\\))*\\s*:\\s*" +
                "Video: .*?, ([a-zA-Z0-9]+)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            pixelFormat = m.find()?m.group(3): PixelFormat.UNKNOWN.getValue();
        } catch (Exception e) {
            pixelFormat = PixelFormat.UNKNOWN.getValue();
        }
    }



    private void parseBitrate() {
        try {
            int start = 0;
            if (mediaInfoText.contains("bitrate:")) {
                // The +8 skips the label. end is the first "kb/s" anywhere in the text, so if an
                // earlier kb/s figure precedes the label, end <= start and the default stays;
                // "bitrate: 1205 kb/s" gives 1205.
                start = mediaInfoText.indexOf("bitrate:") + 8;
                int end = mediaInfoText.indexOf("kb/s");
                if (end > start) {
                    bitrate = Integer.parseInt(mediaInfoText.substring(start, end).trim());
                }
            }
        } catch (Exception e) {
            // the default bitrate is kept
        }
    }

    private void parseFrameRate() {
        // Within one line, the greedy prefix runs to the last comma before the number, so group 2
        // is the figure just before "fps". If no stream line has one, "29" is used.
        String pattern = "(?<=Stream #)(.*,|.*, |.*,)(\\d+\\.?\\d+)\\s*fps";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            frameRate = m.find() ? m.group(2) : "29";
        } catch (Exception e) {
            frameRate = "29";
            e.printStackTrace();
        }
    }


    private void parseResolution() {
        // Groups: 1 is the stream index such as "0:0", 2 is an optional language such as "(eng)",
        // 3 is the codec, and 5 is the WxH pair.
        String pattern = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}" +
                "(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)" +
                "(.*,|.*, |.*,)(\\d+x\\d+)(.*)";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            if (m.find()) {
                // Only the first video stream line is read, and the codec comes from that same
                // match; with no match, width and height stay 0.
                resolution = m.group(5);
                codec = m.group(3);
                width = Integer.parseInt(resolution.split("x")[0]);
                height = Integer.parseInt(resolution.split("x")[1]);
                // a rotated video shows with swapped dimensions
                if (rotation == 90 || rotation == -90 || rotation == 270 || rotation == -270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when a dimension fails to parse, for example a number too large for int.
            width = 640;
            height = 480;
        }
    }

    private int parseRotation() {

            int rotate = 0;
            try {
                // The minus sign sits outside the capture, so "rotate : -90" yields 90. The
                // fallback form "rotation of -90.00 degrees" also yields 90 through group 2.
                String pattern = "rotate\\s*:\\s*-*\\s*(\\d+)";
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(mediaInfoText);
                if (m.find()) {
                    rotate = Integer.parseInt(m.group(1));
                } else {
                    pattern = ".*rotation of -?((\\d+).*) degrees";
                    p = Pattern.compile(pattern);
                    m = p.matcher(mediaInfoText);
                    if (m.find()) {
                        rotate = Integer.parseInt(m.group(2));
                    }
                }
            } catch (Exception e) {
                Log.d("RotateExcept", "getRotationFromMessage: "+e);
            }
            return rotate;

    }


    public static ArrayList getStreams(String streamType, String input){
        // Every match is one stream of the given type, giving a TrackInfo of index, type and
        // codec, plus the language when present. An exception returns the tracks collected so far.
        String pattern = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}" +
                "(\\([a-zA-z]*\\))*\\s*:\\s*"+streamType+":\\s*([a-zA-Z_0-9]+)";
        ArrayList arList = new ArrayList();
        Pattern p = Pattern.compile(pattern); Matcher m;
        m = p.matcher(input);
        try{
            while(m.find()){
                TrackInfo track = new TrackInfo(m.group(1), streamType, m.group(3));
                if (m.group(2) != null) {
                    track.setLanguage(m.group(2));
                }

                arList.add(track);
            }
        }
        catch(Exception e){}
        return arList;
    }

    private long parseVideoSize(String line){
        try{
            // The last "video:" size wins, for example "video:2048kB", and is converted by
            // MediaUtils.parseSizeToBytes; no match or any failure returns 0.
            String pattern = "(?<=video:)(\\d+[kmgKMG]B)"; String capturedGroup = "";
            Pattern p = Pattern.compile(pattern); Matcher m = p.matcher(line);
            while(m.find()){
                if(m.group(1) != null) {
                    capturedGroup = m.group(1);
                }
            }
            if(!capturedGroup.isEmpty()){
                return MediaUtils.parseSizeToBytes(capturedGroup);
            }
            else return 0l;
        }
        catch (Exception e){
            return 0l;
        }
    }

    private void parseAudioCodec() {
        // Takes the first word after the first "Audio:", such as "aac"; AppPaths.NULL_STRING marks
        // no audio stream.
        String pattern = "Audio:\\s*(\\w+)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            audioCodec = m.find()?m.group(1): AppPaths.NULL_STRING;
        } catch (Exception e) {
            audioCodec = AppPaths.NULL_STRING;
        }
    }


    private void parseColorRange() {
        // Group 4 is the text inside the parenthesis after the pixel format up to a comma, so
        // "yuv420p(tv, bt709)" gives "tv".
        String pattern = "(?<=Stream #)(\\d+:\\d+)[\\[\\]0-9A-Za-z]{0,15}(\\([a-zA-Z]*\\))*\\s*:\\s*" +
                "Video: .*?, ([a-zA-Z0-9]+)+\\(([^,]+)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            colorRange = m.find()?m.group(4): ColorRange.UNKNOWN.getValue();
        } catch (Exception e) {
            colorRange = ColorRange.UNKNOWN.getValue();
        }
    }



    private void parseDuration(String line) {
        long tempDuration = 0;
        try {
            // Takes the text from the first "Duration: " to the first comma after the last one,
            // such as "00:01:30.50". A failure leaves duration 0.
            String durationString = line.substring(line.indexOf("Duration: ") + 10, line.indexOf(',', line.lastIndexOf("Duration: ") + 1));
            tempDuration = MediaUtils.parseTimeToMillis(durationString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.duration = tempDuration;
    }

    private void parseExtension() {
        // "clip.final.mp4" gives "mp4"; a path with no dot leaves extension null for
        // FileFormatResolver.
        if (filePath.contains(".")) {
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
    }

    public void parseFps(String line) {
        // The fps part is optional, so a video line without a rate still matches with group 8
        // null. Each match overwrites fps, and the last video stream decides.
        final String FPS_REGEX = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}" +
                "(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)" +
                "((.*)((\\s+|,)(\\d+(.\\d+)*)\\s*fps\\s*))*";


        Matcher m;
        Pattern p = Pattern.compile(FPS_REGEX);

        m = p.matcher(line);
        while (m.find()) {
            fps = m.group(8);
        }

    }


    public void parseSampleRate() {
        try {
            if (mediaInfoText.contains("Audio:")) {
                // Uses the last "Audio:" and last "Hz" and keeps the text after the final comma
                // between them, so "Audio: aac (LC), 44100 Hz" gives 44100.
                int start = mediaInfoText.lastIndexOf("Audio:");
                int end = mediaInfoText.lastIndexOf("Hz");
                if (end > start) {
                    String audioStream = mediaInfoText.substring(start, end);
                    sampleRate = Long.parseLong(audioStream.substring(audioStream.lastIndexOf(',') + 1).trim());
                }
            }
        } catch (Exception e) {
        }
    }

    public void parseBitrateFromProgress(String progress) {
        int bitrate = -1;
        try {
            String resultString = "";
            // Only the integer digits of the last "bitrate=" value are kept, so
            // "bitrate=1500.3kbits/s" gives 1500.
            String pattern = "(?<=bitrate=)\\s*(\\d+)";
            Pattern p = Pattern.compile(pattern); Matcher m = p.matcher(progress);
            while(m.find()){
                if(m.group(1) != null)  resultString = m.group(1);
            }
            // Without a bitrate figure, the rate is estimated from the video size: 1,000,000 bytes
            // over 8000 ms gives 1,000,000*8*1024/8000 = 1,024,000.
            if(resultString.isEmpty() && duration > 0){
                bitrate = (int) ( (parseVideoSize(progress) * 8l * 1024l) / duration);
            }
            else bitrate = Integer.parseInt(resultString);
        }
        catch(Exception e){
        }
        // With no figure and no duration, parseInt("") throws and -1 is stored.
        this.bitrate = bitrate;
    }

    public MediaInfo toMediaInfo() {
        // Meant to run after parse(); before that, the stream lists are null and rotation is -1.
        MediaInfoBuilder builder = new MediaInfoBuilder(filePath);
        builder.setAudioBitrate(getAudioBitrate())
                .setName(name)
                .setBitrate(getBitrate())
                .setSampleRate(getSampleRate())
                .setChannelCount(channels)
                .setAudioStreams(getAudioStreams())
                .setSubtitleStreams(getSubtitleStreams())
                .setFileFormat(FileFormatResolver.fromExtension(getExtension()))
                .setHeight(getHeight())
                .setWidth(getWidth())
                .setRotation(rotation)
                .setDuration(duration)
                .setFps(getFps())
                .setMediaInfoText(mediaInfoText)
                .setCodec(codec)
                .setAudioCodec(audioCodec)
                .setFrameRate(frameRate)
                .setPixelFormat(pixelFormat)
                .setColorRange(colorRange)
                .setVideoStreams(getVideoStreams());
        return builder.build();
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public ArrayList getAudioStreams() {
        return audioStreams;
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

    public String getMediaInfoText() {
        return mediaInfoText;
    }

    protected int parseChannels(String audio_stream) {
        int channels = 0;

        try {
            if (audio_stream != null) {
                audio_stream = audio_stream.toLowerCase();
                // The whole string is searched, so a "mono" anywhere wins over "stereo", which
                // wins over a channel count.
                if (audio_stream.contains("mono")) return 1;
                else if (audio_stream.contains("stereo")) return 2;
                else if (audio_stream.contains("channel")) {
                    // read the digits right before "channel" backwards, then reverse them
                    int idx = audio_stream.indexOf("channel") - 2;
                    // For "6 channels", idx lands on '6'. The digits are gathered backwards,
                    // reversed, and prefixed with "0" to give "06", which is 6. A form like "5.1"
                    // isn't all digits and falls through to 0.
                    String channel_digit = "", num = "0";
                    while (audio_stream.charAt(idx) != ' ' && idx >= 0) {
                        channel_digit += audio_stream.charAt(idx);
                        --idx;
                    }
                    if (channel_digit.matches("[0-9]+")) {
                        for (idx = channel_digit.length() - 1; idx >= 0; --idx) {
                            num += channel_digit.charAt(idx);
                        }
                        return Integer.parseInt(num);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Running past the start of the string counts as one channel.
            return 1;
        }
        return channels;
    }

    public String getFps() {
        return fps;
    }

    public long getSampleRate() {
        return this.sampleRate;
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

    public boolean fileExists(String file) {
        return file != null && new File(file).exists();

    }

    public void parse() {
        audioStreams = getStreams("Audio", getMediaInfoText());
        subtitleStreams = getStreams("Subtitle", getMediaInfoText());
        videoStreams = getStreams("Video", getMediaInfoText());
        channels = parseChannels(mediaInfoText);
        // Must come before parseResolution, which reads rotation to swap width and height.
        rotation = parseRotation();
        parseAudioBitrate();
        parseSampleRate();
        parseAudioLayout();
        parseBitrate();
        parseFps(mediaInfoText);
        parseResolution();
        parseFrameRate();
        parseExtension();
        parseDuration( mediaInfoText);
        readFileSize();
        parseAudioCodec();
        parsePixelFormat();
        parseColorRange();
    }

    public void parseAudioBitrate() {
        // The greedy prefix stays on the first Audio line, so "..., stereo, fltp, 128 kb/s" gives
        // 128; otherwise 192 is used.
        String pattern = "Audio:(.* )(\\d+)(\\s*kb\\/s)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mediaInfoText);
        try {
            audioBitrate = m.find()?Integer.parseInt(m.group(2)):192;
        } catch (Exception e) {
            audioBitrate = 192;
        }
    }

    public void parseAudioLayout() {
        try {
            // Reads the first Audio line up to its newline. Only mono and stereo are recognised;
            // anything else, or no newline, leaves audioLayout null.
            String audioLine = mediaInfoText.substring(mediaInfoText.indexOf("Audio:")+6, mediaInfoText.indexOf('\n', mediaInfoText.indexOf("Audio:"))).toLowerCase();
            if (audioLine.contains("mono")) audioLayout = "mono";
            else if (audioLine.contains("stereo")) audioLayout = "stereo";
        }
        catch (Exception e) {
        }
    }

    public void parseProgressDuration(String progress) {
        long progressDuration = 0;
        try {
            String resultString="";
            // The last "time=" value wins. Any failure stores 0 as the duration.
            Pattern p = Pattern.compile("(?<=time=)\\s*(\\d+:\\d+:\\d+.\\d*)");
            Matcher m = p.matcher(progress);
            while (m.find()) {
                if(m.group(1) != null)
                    resultString = m.group(1);
            }
            progressDuration = MediaUtils.parseTimeToMillis(resultString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.duration = progressDuration;
    }

}
