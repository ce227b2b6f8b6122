/*
 * Gson model of one FAQ entry: the question HTML, its answer steps read from the "answer" key, and
 * the expanded flag the adapter flips, which is false unless the JSON sets it.
 */
package com.draranor.audio_video_manager.faq;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FaqQuestion {
    @SerializedName("question")
    public String question;
    @SerializedName("answer")
    public ArrayList<FaqStep> answers;
    @SerializedName("expanded")
    public boolean expanded = false;
}
