/*
 * An abstract base type with no members and no behaviour.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

public abstract class ConverterBase {
}
