package co.valmera.app.ui.common.utils.download

/**
 * What a download reports, on the main thread; progress is in percent.
 */
interface FileDownloadListener {
    fun onDownloadProgress(id: Int, url: String, bytesRead: Long, totalBytes: Long, progress: Int)
    fun onDownloadFailed(id: Int, url: String, error: String?)
    fun onDownloadCancelled(id: Int, url: String, error: String?)
    fun onDownloadCompleted(id: Int, url: String, filePath: String?)
}
