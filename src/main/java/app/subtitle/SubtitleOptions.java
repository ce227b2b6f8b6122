package app.subtitle;

/**
 * Input options for an external bitmap subtitle file (dvd, dvb, pgs): the canvas the subtitle
 * pictures are drawn on, so they fit the output video size.
 */
public class SubtitleOptions {

    public static class Builder {
        private int width;
        private int height;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The options as ffmpeg arguments, placed before the subtitle's "-i". */
        public String[] build() {
            return new String[]{"-canvas_size", width + "x" + height};
        }
    }
}
