/*
 * Collects diagnostic details into the repository's current report, queues finished reports, and
 * uploads them under a database path built from fixed keys. A session starts with populateReport,
 * which clears the current report and stamps the time, device model and API level. The log methods
 * then overwrite single fields, and submitLog adds the report to the queue. shareReport sets the
 * database location and uploads the queue, and sendSupportEmail then needs that location's key.
 */
package app.report

import android.content.Context
import android.os.Build
import app.bugreport.BugReportRepository
import app.util.AppUtils
import com.google.firebase.database.DatabaseReference
import com.draranor.audio_video_manager.feedback.FirebaseDatabaseKey
import java.util.Locale

object BugReporter {
    /**
     * Strips all whitespace from the fixed name, so "Audio Cutter" becomes "AudioCutter", giving a
     * path segment without spaces.
     */
    private val appName: String
        get() {
            val pattern = Regex("\\s+")
            return pattern.replace("Audio Cutter", "")
        }

    fun logCommand(command: String?) {
        val report = BugReportRepository.getCurrentReport()
        // Each call replaces the earlier value rather than appending; a null argument becomes the
        // text "null" followed by the two line breaks.
        report.command = command + "\n\n"
    }

    fun logErrorMessage(errorMessage: String?) {
        val report = BugReportRepository.getCurrentReport()
        report.errorMessage = errorMessage + "\n\n"
    }

    fun logFileInfo(fileInfo: String?) {
        val report = BugReportRepository.getCurrentReport()
        report.fileInfo = fileInfo + "\n\n"
    }

    fun submitLog() {
        val currentReport = BugReportRepository.getCurrentReport()
        BugReportRepository.addReport(currentReport)
    }

    fun populateReport() {
        // Clearing comes first, so any fields logged before this call are discarded.
        BugReportRepository.clearCurrentReport()
        logTimeStamp()
        logDeviceModel()
        logApiVersion()
    }

    fun sendBugReport() {
        var root: String = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
        root += FirebaseDatabaseKey.BUG_REPORT.getValue()
        // The segments are joined with no separator added here, so any slashes must come from the
        // key values themselves.
        root += appName
        // Yields "V2000133" as the child key under the root path.
        val leafKey: String = String.format(
            Locale.US,
            "V%d",
            2000133
        )
        BugReportRepository.initDatabaseReference(root, leafKey)
    }

    fun sendSupportEmail(context: Context) {
        // Returns without sending when sendBugReport has not yet set a reference.
        val databaseReference: DatabaseReference = BugReportRepository.getDatabaseReference() ?: return
        // Nothing to report without a key for the uploaded report
        val key: String = databaseReference.getKey() ?: return
        val subject = String.format(
            Locale.US,
            "%s %s | %s %s",
            context.getString(2131951780),
            context.getString(2131951715),
            context.getString(2131952749),
            2000133
        )
        val body = String.format(
            Locale.US,
            "%s %s\n",
            context.getString(2131952555),
            key
        )
        val email: String = context.getString(2131951982)
        BugReportRepository.sendEmail(context, subject, email, body)
    }

    fun shareReport(context: Context) {
        if (BugReportRepository.getReports().isNotEmpty()) {
            // Sets the database location before uploading, and does so only when at least one
            // report has been queued.
            sendBugReport()
            BugReportRepository.uploadInBackground(context, BugReportRepository.getReports())
        }
    }

    fun logApiVersion() {
        val apiVersion: Int = Build.VERSION.SDK_INT
        val report = BugReportRepository.getCurrentReport()
        // Stored as decimal text, so level 33 becomes "33".
        report.apiVersion = Integer.toString(apiVersion)
    }

    fun logDeviceModel() {
        val deviceModel: String = Build.MODEL
        val report = BugReportRepository.getCurrentReport()
        report.deviceModel = deviceModel
    }

    fun logFileSize(fileSize: String?) {
        val report = BugReportRepository.getCurrentReport()
        // Unlike the message, command and file info fields, no line breaks are appended here, and
        // null is stored as is.
        report.fileSize = fileSize
    }

    fun logProcessType(processType: String) {
        val report = BugReportRepository.getCurrentReport()
        report.processType = processType
    }

    fun logTimeStamp() {
        val timeStamp: String = AppUtils.getCurrentDateTime()
        val report = BugReportRepository.getCurrentReport()
        report.timeStamp = timeStamp
    }
}
