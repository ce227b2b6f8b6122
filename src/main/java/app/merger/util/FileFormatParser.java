/*
 * Maps a container extension string to a FileFormat, ignoring case; a null or unmatched string
 * gives FileFormat.UNKNOWN.
 */
package app.merger.util;

import com.draranor.audio_video_manager._enum.FileFormat;

public abstract class FileFormatParser extends BaseFormatParser {

    public static FileFormat parseFileFormat(String fileFormatStr) {
        // Checked before toLowerCase so null input returns UNKNOWN instead of throwing.
        if (fileFormatStr == null) return FileFormat.UNKNOWN;
        switch (fileFormatStr.toLowerCase()) {
            case "avi":
                return FileFormat.AVI;

            case "mp4":
                return FileFormat.MP4;

            case "mkv":
                return FileFormat.MKV;

            case "mov":
                return FileFormat.MOV;

            // "3gp" maps to the constant named GP3.
            case "3gp":
                return FileFormat.GP3;


            default:
                return FileFormat.UNKNOWN;
        }
    }
}
