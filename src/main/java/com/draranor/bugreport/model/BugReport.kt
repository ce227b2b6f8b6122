/*
 * Holds one bug report as a Gson-serializable set of optional string fields, each mapped by
 * SerializedName to a JSON key of the same name. Keep stops code shrinking from renaming or
 * removing the class, so reflection-based serialization still finds the fields.
 */
package com.draranor.bugreport.model

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

import java.util.UUID

@Keep
class BugReport {
    /**
     * Random UUID assigned at construction and read-only, so every new instance gets its own id.
     */
    @SerializedName("id")
    val id: String = UUID.randomUUID().toString()

    @SerializedName("processId")
    var processId: String? = null

    @SerializedName("processType")
    var processType: String? = null

    @SerializedName("fileInfo")
    var fileInfo: String? = null

    @SerializedName("command")
    var command: String? = null

    @SerializedName("timeStamp")
    var timeStamp: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("userMessage")
    var userMessage: String? = null

    @SerializedName("errorMessage")
    var errorMessage: String? = null

    @SerializedName("apiVersion")
    var apiVersion: String? = null

    @SerializedName("deviceModel")
    var deviceModel: String? = null

    @SerializedName("fileSize")
    var fileSize: String? = null

    /**
     * Lists every field as name: value pairs separated by commas; an unset field appears as the
     * text null.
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
