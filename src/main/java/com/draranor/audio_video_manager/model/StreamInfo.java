/*
 * Describes one entry in a stream selection list, built either from a name or from a Resolution2.
 * It carries display text, checked and selectable state, pro, beta and external flags, codec,
 * resolution, subtitle character encoding, title, language and a StreamOperationType. The public
 * constructors each set a different subset of fields and leave the rest at their defaults, and
 * setters fill in more later. clone builds an independent instance field by field. The class is
 * Serializable and its fields carry Gson names.
 */
package com.draranor.audio_video_manager.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.draranor.audio_video_manager._enum.Resolution2;

import java.io.Serializable;

public class StreamInfo implements Serializable {
    @SerializedName("name")
    String name;
    /**
     * type and appendText default to an empty string, while name and extraText default to null, so
     * code reading them must allow for both.
     */
    @SerializedName("type")
    String type = "";
    @SerializedName("checked")
    boolean checked = false;
    @SerializedName("extratext")
    String extraText = null;
    /**
     * selectable is true by default and has no setter, so only clone or deserialization change it.
     */
    @SerializedName("selectable")
    boolean selectable = true;
    @SerializedName("appendText")
    String appendText = "";
    @SerializedName("resolution")
    private Resolution2 resolution;
    @SerializedName("videoCodecHint")
    String videoCodecHint = "";
    @SerializedName("subCharEnc")
    private String subCharEnc = "";
    @SerializedName("isPro")
    boolean pro = false;
    /**
     * beta has no setter either and stays false unless deserialized or cloned.
     */
    @SerializedName("isBeta")
    boolean beta = false;
    @SerializedName("isExternal")
    boolean external = false;
    @SerializedName("externalInputPath")
    String externalInputPath;
    @SerializedName("codec")
    String codec;
    /**
     * imageIconId defaults to 0. haveImageIcon is a separate flag with its own setter, so setting
     * an id does not mark the icon as present.
     */
    @SerializedName("imageIconId")
    int imageIconId;
    @SerializedName("haveImageIcon")
    boolean haveImageIcon = false;
    @SerializedName("itemHint")
    String itemHint;
    @SerializedName("fileFormat")
    private String fileFormat;
    @SerializedName("title")
    String title;
    @SerializedName("language")
    String language;
    /**
     * Every constructor except the one taking a StreamOperationType leaves this at
     * TYPE_DEFAULT_STREAM.
     */
    @SerializedName("selectionType")
    ProcessingInfo.StreamOperationType selectionType =
            ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    @SerializedName("canEdit")
    boolean canEdit = false;
    /**
     * Set while the user's edits of the stream (title, language) are not applied yet.
     */
    @SerializedName("modified")
    boolean modified = false;

    /**
     * Used by clone so that every field is copied from the source instead of being set from
     * constructor arguments. Gson can use it too, since Gson calls a no-arg constructor even when
     * it is private.
     */
    private StreamInfo() {
    }

    /**
     * Leaves name null, so getName and getStreamSpecifier return null for entries built this way.
     */
    public StreamInfo(Resolution2 resolution, String type, boolean checked) {
        this.resolution = resolution;
        this.type = type;
        this.checked = checked;
    }

    public StreamInfo(String name) {
        this.name = name;
    }

    public StreamInfo(String name, boolean pro) {
        this.name = name;
        this.pro = pro;
    }

    /**
     * Works like the three-argument name constructor but also sets extraText. The longer overloads
     * add videoCodecHint and then itemHint in turn.
     */
    public StreamInfo(String name, String type, String extraText, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
    }

    public StreamInfo(String name, String type, String extraText, boolean checked, String videoCodecHint) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
        this.videoCodecHint = videoCodecHint;
    }

    public StreamInfo(String name, String type, String extraText,
                      boolean checked, String videoCodecHint, String itemHint) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
        this.videoCodecHint = videoCodecHint;
        this.itemHint = itemHint;
    }

    public StreamInfo(String name, String type, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
    }

    /**
     * type1 becomes selectionType; this is the only constructor that sets it.
     */
    public StreamInfo(String name, String type,
                      boolean checked, ProcessingInfo.StreamOperationType type1) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.selectionType = type1;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setExternalInputPath(String externalInputPath) {
        this.externalInputPath = externalInputPath;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setHaveImageIcon(boolean haveImageIcon) {
        this.haveImageIcon = haveImageIcon;
    }

    public void setImageIconId(int imageIconId) {
        this.imageIconId = imageIconId;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void setItemHint(String itemHint) {
        this.itemHint = itemHint;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSubCharEnc(String subCharEnc) {
        this.subCharEnc = subCharEnc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public StreamInfo clone() {
        StreamInfo cloneStreamInfo = new StreamInfo();

        cloneStreamInfo.name = this.name;
        cloneStreamInfo.type = this.type;
        cloneStreamInfo.checked = this.checked;
        cloneStreamInfo.extraText = this.extraText;
        cloneStreamInfo.codec = this.codec;
        cloneStreamInfo.selectable = this.selectable;
        cloneStreamInfo.appendText = this.appendText;
        cloneStreamInfo.videoCodecHint = this.videoCodecHint;
        cloneStreamInfo.itemHint = this.itemHint;
        cloneStreamInfo.pro = this.pro;
        cloneStreamInfo.beta = this.beta;
        cloneStreamInfo.external = this.external;
        cloneStreamInfo.externalInputPath = this.externalInputPath;
        cloneStreamInfo.resolution = this.resolution;
        cloneStreamInfo.subCharEnc = this.subCharEnc;

        cloneStreamInfo.imageIconId = this.imageIconId;
        cloneStreamInfo.haveImageIcon = this.haveImageIcon;
        cloneStreamInfo.title = this.title;
        cloneStreamInfo.language = this.language;
        cloneStreamInfo.canEdit = this.canEdit;
        cloneStreamInfo.fileFormat = this.fileFormat;
        cloneStreamInfo.selectionType = this.selectionType;
        cloneStreamInfo.modified = this.modified;
        return cloneStreamInfo;
    }

    public String getAppendText() {
        return appendText;
    }

    public String getCodec() {
        return codec;
    }

    public String getExternalInputPath() {
        return externalInputPath;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public int getImageIconId() {
        return imageIconId;
    }

    public boolean isPro() {
        return pro;
    }

    public String getItemHint() {
        return itemHint;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public Resolution2 getResolution() {
        return resolution;
    }

    public ProcessingInfo.StreamOperationType getSelectionType() {
        return selectionType;
    }

    public String getSubCharEnc() {
        return subCharEnc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideoCodecHint() {
        return videoCodecHint;
    }

    public boolean isBeta() {
        return beta;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isHaveImageIcon() {
        return haveImageIcon;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setAppendText(String appendText) {
        this.appendText = appendText;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * The stream's id as ffmpeg's -map takes it, for example "0:1".
     */
    public String getStreamSpecifier() {
        // No separate field holds the specifier: it is the name itself, so changing the entry's
        // name also changes the stream id passed on.
        return name;
    }
}
