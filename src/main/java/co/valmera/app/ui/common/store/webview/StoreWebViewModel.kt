package co.valmera.app.ui.common.store.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.Constants
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The store web view's state: the contents and their download status, kept in the offline course
 * store; the download progress and the offline downloads as the JSON the page takes; the access
 * token.
 */
class StoreWebViewModel(private val dataManager: DataManager, private val courseStore: OfflineCourseStore) : BaseViewModel() {

    private val downloadProgress = MutableLiveData<JsonObject?>()
    private val offlineDownloads = MutableLiveData<JsonElement?>()
    private val accessToken = MutableLiveData<String?>()
    private var selectedCourseId: String? = null
    private var preparedContentId: String? = null

    // the store's downloads of the content about to play go to the page, each state in order
    private val downloadListener = { contentId: String, url: String, state: Int, percent: Int ->
        if (contentId == preparedContentId) AndroidSchedulers.mainThread().scheduleDirect {
            downloadProgress.value = getDownloadProgressJson(contentId.toInt(), url, state, percent)
        }
        if (state == Constants.DownloadState.DOWNLOAD_SUCCESS.state) postOfflineDownloads()
    }

    init {
        courseStore.addDownloadListener(downloadListener)
    }

    fun getDownloadProgressLiveData(): LiveData<JsonObject?> = downloadProgress

    fun getOfflineDownloadsLiveData(): LiveData<JsonElement?> = offlineDownloads

    fun getAccessTokenLiveData(): LiveData<String?> = accessToken

    fun getDataManager(): DataManager = dataManager

    fun getAccessToken(): String? = dataManager.getUser().accessToken

    /** The downloads of the selected course (of all, before one is selected). */
    private fun postOfflineDownloads() {
        offlineDownloads.postValue(Gson().toJsonTree(courseStore.getDownloads()
            .filter { selectedCourseId == null || it.courseId.toString() == selectedCourseId }))
    }

    fun selectCourse(courseId: String) {
        selectedCourseId = courseId
        postOfflineDownloads()
    }

    /** The page asks for its data again: the offline downloads are sent anew. */
    fun setDataRefreshRequired(required: Boolean) {
        if (required) postOfflineDownloads()
    }

    fun saveContent(content: ContentBaseModel) = courseStore.saveContent(content)

    fun saveDownloadedFile(content: ContentBaseModel, filePath: String?) {
        courseStore.saveContent(content, filePath)
        postOfflineDownloads()
    }

    fun markContentOpened(courseId: Int, id: Int, type: Int) = courseStore.markOpened(courseId, id.toString(), type)

    /** -1 when the store has no record of the content, else its status (3: downloaded). */
    fun getDownloadStatus(contentId: String): Int = courseStore.getStatus(contentId)

    /** The content about to play, whose download progress goes to the page. */
    fun prepareContent(contentId: String) {
        preparedContentId = contentId
    }

    /** downloadState is a Constants.DownloadState value; downloadPercentage -1 where there is none. */
    fun getDownloadProgressJson(id: Int, url: String?, downloadState: Int, downloadPercentage: Int): JsonObject? = JsonObject().apply {
        addProperty("id", id)
        addProperty("url", url)
        addProperty("downloadState", downloadState)
        addProperty("downloadPercentage", downloadPercentage)
    }

    /** A fresh access token from the API becomes the signed-in user's. */
    fun refreshAccessToken() {
        call(dataManager.getApi().refreshAccessToken(), {
            val token = it.getAsJsonObject("data").get("accessToken").asString
            dataManager.setUser(dataManager.getUser().apply { accessToken = token })
            accessToken.value = token
        }, { AppUtils.logException(Exception(it)) })
    }

    override fun onCleared() {
        super.onCleared()
        courseStore.removeDownloadListener(downloadListener)
    }
}
