/*
 * Collects ffmpeg command-line arguments through a fluent builder and hands them out as a String
 * array. Builder extends FfmpegCommand, so each of its methods appends to the inherited args list
 * in call order, and that order becomes the order on the command line. build() appends the output
 * name last, then wraps the same list in a new FfmpegCommand. toArgArray() copies that list into a
 * String[] for the caller to run.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.PixelFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FfmpegCommand {
    protected static final List sharedArgs = new ArrayList();
    protected StringBuilder filterChain = new StringBuilder();
    protected StringBuilder filterGraph = new StringBuilder();
    protected StringBuilder streamMap = new StringBuilder();
    protected String outputName;
    protected List args = new ArrayList();

    private FfmpegCommand() {
    }

    /**
     * Takes the builder's list by reference, not a copy, so calling more builder methods after
     * build() also changes this command's arguments.
     */
    private FfmpegCommand(Builder builder) {
        args = builder.args;
    }

    /**
     * Copies the list into a new array on each call; the cast is needed because args is a raw
     * List, whose toArray returns Object[].
     */
    public String[] toArgArray() {
        return (String[]) this.args.toArray(new String[this.args.size()]);
    }

    /**
     * Uses the inherited protected fields instead of holding its own, which is why build() can
     * hand itself to the private FfmpegCommand(Builder) constructor.
     */
    public static class Builder extends FfmpegCommand {

        public Builder() {
            filterChain = new StringBuilder();
            filterGraph = new StringBuilder();
            args.clear();
        }

        public Builder shortest() {
            args.add("-shortest");
            return this;
        }

        public Builder videoCodec(String videoCodecValue) {
            args.add("-vcodec");
            args.add(videoCodecValue);
            return this;
        }

        /**
         * Adds one -vf filter that fits the frame inside width x height while keeping its aspect
         * ratio, pads it to exactly that size with the picture centred, and sets square pixels;
         * note the parameters come as height, then width. Example: width 360, height 480 and a
         * 720x1280 source give a factor of min(360/720, 480/1280) = 0.375, so the frame scales to
         * 270x480 and the pad offsets are (360-270)/2 = 45 and (480-480)/2 = 0.
         */
        public Builder scalePad(String duration, long height, long width) {

            String h = String.valueOf(height);
            String w = String.valueOf(width);
            // The trim step is put in front only when isPositiveNumber accepts duration, so null,
            // "0" or a non-number give no trim.
            final String trimFilter = String.format(Locale.US, "trim=duration=%s,", duration);

            // Each comma inside min() is escaped with a backslash so that ffmpeg reads it as part
            // of the expression and not as a break between filters. The twelve w/h values fill, in
            // order, the scale width and height, the pad size, and the x and y centring offsets.
            final String commandString = String.format(
                    "%sscale=iw*min(%s/iw\\,%s/ih):ih*min(%s/iw\\,%s/ih):force_original_aspect_ratio=decrease," +
                            "pad=%s:%s:(%s-iw*min(%s/iw\\,%s/ih))/2:(%s-ih*min(%s/iw\\,%s/ih))/2,setsar=1",
                    isPositiveNumber(duration) ? trimFilter : "",
                    w, h, w, h, w, h, w, w, h, h, w, h);

            args.add("-vf");
            args.add(commandString);

            return this;
        }

        /**
         * Appends a k suffix, so 30 becomes 30k.
         */
        public Builder videoTimeScale(long videoTimeScaleDuration) {

            args.add("-video_track_timescale");
            String videoTimeScale = videoTimeScaleDuration + "k";

            args.add(videoTimeScale);
            return this;
        }

        /**
         * Has the same effect as addKeyValue: both strings are appended as given, with no check on
         * either.
         */
        public Builder addOption(String option, String value) {
            args.add(option);
            args.add(value);
            return this;
        }

        public Builder addKeyValue(String key, String value) {

            args.add(key);
            args.add(value);
            return this;
        }

        /**
         * Takes a plain number and appends k, so 192 becomes 192k.
         */
        public Builder audioBitrate(long bitrate) {

            args.add("-b:a");
            String audioBitrate = bitrate + "k";
            args.add(audioBitrate);
            return this;
        }

        public Builder audioChannels(String channels) {
            args.add("-ac");
            args.add(channels);
            return this;
        }

        public Builder audioCodec(String audioCodecValue) {
            args.add("-acodec");
            args.add(audioCodecValue);
            return this;
        }

        /**
         * The output name is added at most once, after everything added so far. If the same string
         * is already anywhere in args, for example as an input path, it is not appended again.
         */
        public FfmpegCommand build() {
            if (outputName != null && !args.contains(outputName))
                args.add(this.outputName);
            return new FfmpegCommand(this);
        }

        /**
         * A null or UNKNOWN range is replaced by the TV value, so -color_range never gets the
         * unknown value.
         */
        public Builder colorRange(String range) {
            args.add("-color_range");
            if (range == null || range.equals(ColorRange.UNKNOWN.getValue())) {
                range = ColorRange.TV.getValue();
            }
            args.add(range);
            return this;
        }

        public Builder copyCodecs() {
            args.add("-c");
            args.add("copy");
            return this;
        }

        public Builder copyVideo() {
            args.add("-c:v");
            args.add("copy");
            return this;
        }

        /**
         * Trims the text, splits it on single spaces and appends each piece as its own argument. A
         * quoted value that contains spaces is split apart, and two spaces in a row give an empty
         * argument; null or empty input adds nothing.
         */
        public Builder addExtraArgs(String extraArgs) {
            if (extraArgs != null && !extraArgs.isEmpty()) {
                String trimmedArgs = extraArgs.trim();
                String[] arguments = trimmedArgs.split(" ");
                Collections.addAll(args, arguments);
            }
            return this;
        }

        /**
         * Null falls back to +genpts; any other value, including an empty string, is passed as
         * given.
         */
        public Builder fflags(String fflags) {
            args.add("-fflags");
            if (fflags == null) fflags = "+genpts";
            args.add(fflags);
            return this;
        }

        public Builder format(String formatName) {
            args.add("-f");
            args.add(formatName);
            return this;
        }

        public Builder frameRate(String rate) {
            args.add("-r");
            args.add(rate);
            return this;
        }

        public Builder hideBanner() {

            args.add("-hide_banner");
            return this;
        }

        public Builder input(String fPath) {

            args.add("-i");
            args.add(fPath);
            return this;
        }

        /**
         * Returns true only when value parses as a double above zero. Null, empty, text, 0 and
         * negative numbers all give false, through either the caught exception or the comparison;
         * "Infinity" gives true.
         */
        public boolean isPositiveNumber(String value) {

            double number = 0D;

            try {
                number = Double.parseDouble(value);
                if (number > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        public Builder level(String levelValue) {
            args.add("-level");
            args.add(levelValue);
            return this;
        }

        /**
         * An empty value adds nothing; any other value is wrapped as a filter label, so v becomes
         * -map [v]. A null value throws NullPointerException at isEmpty().
         */
        public Builder map(String value) {
            if (value.isEmpty()) return this;
            args.add("-map");
            final String mapPlaceholder = String.format(Locale.US, "[%s]", value);
            args.add(mapPlaceholder);
            return this;
        }

        /**
         * Only stores the name; it enters args in build(), which is why it comes last no matter
         * when this method is called.
         */
        public Builder outputName(String value) {
            this.outputName = value;
            return this;
        }

        public Builder overwrite() {
            args.add("-y");
            return this;
        }

        /**
         * Null or UNKNOWN falls back to the YUV420P value.
         */
        public Builder pixelFormat(String pixelFormatValue) {

            args.add("-pix_fmt");
            if (pixelFormatValue == null || pixelFormatValue.equals(PixelFormat.UNKNOWN.getValue())) {
                pixelFormatValue = PixelFormat.YUV420P.getValue();
            }
            args.add(pixelFormatValue);
            return this;
        }

        public Builder profile(String profileValue) {

            args.add("-profile:v");
            args.add(profileValue);
            return this;
        }

        /**
         * Writes true as 1 and false as 0.
         */
        public Builder safe(boolean isSafe) {
            args.add("-safe");
            args.add(isSafe ? "1" : "0");
            return this;
        }

        /**
         * Unlike audioBitrate, the number is passed with no suffix, so 48000 stays 48000.
         */
        public Builder sampleRate(long sampleRateValue) {

            args.add("-ar");
            args.add(String.valueOf(sampleRateValue));
            return this;
        }

        public Builder seek(String value) {
            args.add("-ss");
            args.add(value);
            return this;
        }
    }
}
