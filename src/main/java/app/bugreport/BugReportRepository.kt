/*
 * Keeps bug reports in an in-memory buffer, holds one lazily created current report, opens a mail
 * composer and uploads reports to Firebase Realtime Database. initDatabaseReference must run
 * first, because uploads write nothing while the reference is null. uploadInBackground checks
 * ReportHelper.canUpload and then starts a thread that snapshots the reports and writes them as a
 * map keyed by report id. On success, the main looper removes those same instances from the
 * buffer. Buffer access goes through one ReentrantLock, and failures are recorded in Crashlytics
 * instead of thrown.
 */
package app.bugreport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.helper.ReportHelper
import app.storage.ReportBuffer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.draranor.bugreport.model.BugReport
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object BugReportRepository {
    /**
     * Stays null until initDatabaseReference succeeds, and the safe calls in uploadReports then
     * skip the write.
     */
    private var databaseReference: DatabaseReference? = null
    private val storage = ReportBuffer()
    private val companionHolder = RepositoryCompanionHolder()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = ReentrantLock()
    private var currentReport: BugReport? = null

    private fun storedReports(): ArrayList<BugReport> = storage.getReports()

    fun initDatabaseReference(rootPath: String, versionCode: String) {
        try {
            val database = FirebaseDatabase.getInstance()
            val reference = database.getReference(rootPath)
            // Each upload goes to a fresh push() node under rootPath/versionCode/<key>
            databaseReference = reference.child(versionCode).child(ReportHelper.childKey()).push()
        } catch (e: Exception) {
            // On failure, databaseReference keeps whatever value it had before.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun getDatabaseReference(): DatabaseReference? = databaseReference

    fun getReports(): ArrayList<BugReport> {
        lock.withLock {
            return storedReports()
        }
    }

    fun addReport(bugReport: BugReport) {
        lock.withLock {
            storedReports().add(bugReport)
        }
    }

    fun clearReports() {
        lock.withLock {
            storedReports().clear()
        }
    }

    /**
     * The first call creates and caches a BugReport, and later calls return that same instance
     * until clearCurrentReport resets it.
     */
    fun getCurrentReport(): BugReport {
        val localCurrent = currentReport
        return if (localCurrent != null) {
            localCurrent
        } else {
            val newReport = BugReport()
            currentReport = newReport
            newReport
        }
    }

    fun clearCurrentReport() {
        lock.withLock {
            currentReport = null
        }
    }

    fun sendEmail(context: Context, subject: String, mailAddress: String, body: String) {
        try {
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
            // Subject and body are URI-encoded so that spaces or an ampersand in them cannot split
            // the mailto query.
            selectorIntent.data = Uri.parse("mailto:$mailAddress?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}")
            // NEW_TASK is needed to start an activity from a context that is not an Activity.
            selectorIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(selectorIntent)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun uploadReports(reports: ArrayList<BugReport>) {
        try {
            val reportsMap = hashMapOf<String, BugReport>()
            // The snapshot is taken under the lock, so later edits to the caller's list do not
            // change what is written or removed.
            val uploaded = lock.withLock { ArrayList(reports) }
            uploaded.forEach {
                // If two reports share an id, the later one replaces the earlier one in the map.
                reportsMap[it.id] = it
            }
            // On success the uploaded reports are removed from the local buffer on the main thread
            databaseReference?.setValue(reportsMap)?.addOnSuccessListener {
                mainHandler.post {
                    lock.withLock {
                        // Matching is by identity, so a report added after the snapshot stays
                        // buffered even if it equals an uploaded one.
                        storedReports().removeAll { r -> uploaded.any { it === r } }
                    }
                }
            }?.addOnFailureListener {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun uploadInBackground(context: Context, reports: ArrayList<BugReport>) {
        // An empty list or a refused upload check starts no thread at all.
        if (reports.size > 0 && ReportHelper.canUpload(context, null)) {
            // A weak reference keeps the worker thread from holding the context alive, since it
            // only tests the context for null.
            val weakContext = WeakReference(context)
            val thread = Thread {
                uploadIfNotEmpty(weakContext, reports)
            }
            thread.start()
        }
    }

    private fun uploadIfNotEmpty(weakContext: WeakReference<Context>, reports: ArrayList<BugReport>) {
        // The upload is skipped if the context was already collected when the thread runs.
        if (weakContext.get() != null && reports.size != 0) {
            uploadReports(reports)
        }
    }
}
