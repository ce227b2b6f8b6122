/*
 * Declares an abstract type with no fields or methods, so subclasses inherit nothing from it.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

public abstract class BaseModel {
}
