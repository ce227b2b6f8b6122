/*
 * Gson model of a feedback report holding the user's email and message, input and output details,
 * the executed command and a time string. The full constructor stamps the time from
 * AppUtils.getCurrentDateTime. The empty constructor leaves every field null for deserialization.
 * @Keep stops code shrinking from removing or renaming the class.
 */
package com.draranor.audio_video_manager.feedback;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class Feedback {
    @SerializedName("email")
    private String email;
    @SerializedName("msg")
    private String msg;
    @SerializedName("inputInfo")
    private String inputInfo;
    @SerializedName("executedCmd")
    private String executedCmd;
    @SerializedName("outputInfo")
    private String outputInfo;
    @SerializedName("time")
    private String time;

    public Feedback() {
    }

    public Feedback(String email, String msg, String inputInfo, String executedCmd, String outputInfo) {
        this.email = email;
        this.msg = msg;
        this.inputInfo = inputInfo;
        this.executedCmd = executedCmd;
        this.outputInfo = outputInfo;
        // The time is taken when the object is built, not when it is sent.
        this.time = AppUtils.getCurrentDateTime();
    }

    public String getEmail() {
        return email;
    }

    public String getExecutedCmd() {
        return executedCmd;
    }

    /**
     * getInputInfoMsg and setFileInfoMsg read and write the same inputInfo field, which is
     * serialized as "inputInfo".
     */
    public String getInputInfoMsg() {
        return inputInfo;
    }

    public String getMsg() {
        return msg;
    }

    public String getOutputInfo() {
        return outputInfo;
    }

    public String getTime() {
        return time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExecutedCmd(String executedCmd) {
        this.executedCmd = executedCmd;
    }

    public void setFileInfoMsg(String inputInfo) {
        this.inputInfo = inputInfo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOutputInfo(String outputInfo) {
        this.outputInfo = outputInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
