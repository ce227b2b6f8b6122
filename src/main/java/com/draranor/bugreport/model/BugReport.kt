package com.draranor.bugreport.model

import com.google.gson.annotations.SerializedName as c_2

import androidx.annotation.Keep

import java.util.UUID

@Keep
class BugReport {
    @c_2("id")
    val id: String = UUID.randomUUID().toString()

    @c_2("processId")
    var processId: String? = null

    @c_2("processType")
    var processType: String? = null

    @c_2("fileInfo")
    var fileInfo: String? = null

    @c_2("command")
    var command: String? = null

    @c_2("timeStamp")
    var timeStamp: String? = null

    @c_2("email")
    var email: String? = null

    @c_2("userMessage")
    var userMessage: String? = null

    @c_2("errorMessage")
    var errorMessage: String? = null

    @c_2("apiVersion")
    var apiVersion: String? = null

    @c_2("deviceModel")
    var deviceModel: String? = null

    @c_2("fileSize")
    var fileSize: String? = null

    /**
     * Lists every field, including the email and the user message.
     */
    override fun toString(): String {
        return "Id: $id, " +
                "processId: $processId, " +
                "deviceModel: $deviceModel, " +
                "apiVersion: $apiVersion, " +
                "timeStamp: $timeStamp, " +
                "processType: $processType, " +
                "fileSize: $fileSize, " +
                "fileInfo: $fileInfo, " +
                "command: $command, " +
                "errorMessage: $errorMessage, " +
                "email: $email, " +
                "userMessage: $userMessage"
    }
}
