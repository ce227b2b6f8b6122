/*
 * One answer step from the FAQ JSON: HTML text and an optional asset image name.
 */
package com.draranor.audio_video_manager.faq;

import com.google.gson.annotations.SerializedName;

public class FaqStep {
    @SerializedName("step") public String step;
    @SerializedName("image") public String image;

}
