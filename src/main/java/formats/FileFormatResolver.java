package formats;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.util.Locale;

/**
 * Maps a file extension to its FileFormat; an unknown or missing extension gives UNKNOWN.
 */
public abstract class FileFormatResolver {
    public static FileFormat fromExtension(String extension) {
        if (extension == null) return FileFormat.UNKNOWN;
        for (FileFormat format : FileFormat.values()) {
            if (format.getExtension().equals(extension.toLowerCase(Locale.US))) return format;
        }
        return FileFormat.UNKNOWN;
    }
}
