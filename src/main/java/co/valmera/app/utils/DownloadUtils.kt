package co.valmera.app.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.utils.download.FileDownloadListener
import co.valmera.app.ui.common.utils.isTrue
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

object DownloadUtils {

    /** Where an attachment is kept: the app's download folder, which other apps may open, or its own files. */
    private fun files(context: Context, attachment: Attachment) =
        listOf(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), File(context.filesDir, "attachments"))
            .map { File(it, "${attachment.id}-${Uri.parse(attachment.url).lastPathSegment}") }

    @JvmStatic
    fun isFileDownloaded(context: Context, attachment: Attachment): Boolean = files(context, attachment).any { it.exists() }

    @JvmStatic
    fun getDownloadedFile(context: Context, attachment: Attachment): File = files(context, attachment).first { it.exists() }

    /** Fetches url into file, telling progress (bytes read, total bytes or -1) as it goes. */
    @JvmStatic
    @Throws(IOException::class)
    fun fetch(url: String, file: File, progress: (Long, Long) -> Unit) {
        val connection = URL(url).openConnection()
        file.parentFile?.mkdirs()
        connection.getInputStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read = 0L
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    read += count
                    progress(read, connection.contentLengthLong)
                }
            }
        }
    }

    /** Downloads the attachment, where other apps may open it when allowOutsideApp is YES. */
    @JvmStatic
    fun downloadFile(context: Context, attachment: Attachment, allowOutsideApp: Int?, listener: FileDownloadListener) {
        val file = files(context, attachment)[if (allowOutsideApp.isTrue()) 0 else 1]
        val url = attachment.url.orEmpty()
        val mainThread = Handler(Looper.getMainLooper())
        thread {
            try {
                fetch(url, file) { read, total ->
                    mainThread.post { listener.onDownloadProgress(attachment.id, url, read, total, if (total > 0) (read * 100 / total).toInt() else 0) }
                }
                mainThread.post { listener.onDownloadCompleted(attachment.id, url, file.path) }
            } catch (e: IOException) {
                file.delete()
                mainThread.post { listener.onDownloadFailed(attachment.id, url, e.message) }
            }
        }
    }
}
