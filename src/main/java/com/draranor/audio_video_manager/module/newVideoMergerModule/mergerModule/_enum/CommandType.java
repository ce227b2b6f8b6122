package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum;

/**
 * The ffmpeg steps MergerService can run; each maps to one build method of FfmpegCommandBuilder.
 */
public enum CommandType {
    ComplexMerging,
    ExtractAudio,
    VideoAudioConcat,
    MergeVideo,
    VideoCopy,
    VideoConvert
}
