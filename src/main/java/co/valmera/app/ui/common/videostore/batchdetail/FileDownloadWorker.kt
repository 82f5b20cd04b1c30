/*
 * Runs on WorkManager's background thread: it reads the inputs "url" and "name", fetches the file
 * into filesDir/downloads/name, and succeeds with output "filePath", or fails on an IOException.
 * startDownload builds a one-time request with those inputs and enqueues it on the application's
 * WorkManager. It returns the manager and the request so the caller can watch the work by its id.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import co.valmera.app.ValmeraApplication
import co.valmera.app.utils.DownloadUtils
import java.io.File
import java.io.IOException

/**
 * Downloads a content's file (input "url") into the app's files as "downloads/<name>", in
 * WorkManager; fails when the file cannot be had.
 */
class FileDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = try {
        // For example, the name "notes.pdf" gives filesDir/downloads/notes.pdf.
        val file = File(applicationContext.filesDir, "downloads/" + inputData.getString("name"))
        // The progress callback is empty, so this work reports no progress, only its result.
        DownloadUtils.fetch(inputData.getString("url")!!, file) { _, _ -> }
        Result.success(workDataOf("filePath" to file.path))
    } catch (e: IOException) {
        Result.failure()
    }

    companion object {
        fun startDownload(context: Context, url: String?, name: String?): Pair<WorkManager, WorkRequest> {
            val request = OneTimeWorkRequestBuilder<FileDownloadWorker>().setInputData(workDataOf("url" to url, "name" to name)).build()
            val workManager = (context.applicationContext as ValmeraApplication).workManager
            workManager.enqueue(request)
            return workManager to request
        }
    }
}
