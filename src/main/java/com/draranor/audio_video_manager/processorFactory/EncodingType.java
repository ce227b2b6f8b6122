package com.draranor.audio_video_manager.processorFactory;

/**
 * How the output is encoded: SIMPLE takes the bitrate in the template, VBR a quality (-q:a), CBR a
 * fixed bitrate (-b:a). COMPRESS and HIGH_QUALITY_COMPRESS are the video compression modes.
 */
public enum EncodingType {
    SIMPLE,
    VBR,
    CBR,
    COMPRESS,
    HIGH_QUALITY_COMPRESS
}
