/*
 * Keeps one SQLite row per content, keyed by content_id, and plays contents, downloading a file on
 * a background thread when asked. Every write goes through save, which updates the matching row
 * and inserts only when none matched, so a write that carries only a few columns changes just
 * those columns. showPlayer opens PlayerDialog first, then records the content with status 1 and
 * starts a thread that downloads the file and records file_path with status 3, or status 0 after
 * an IOException. Each step of that download is reported to every download listener from that
 * thread. The reads getDownloads, getDownloadedSize, deleteCourse and isDownloaded see only rows
 * that have a file_path.
 */
package co.valmera.app.ui.common.offline.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import androidx.fragment.app.FragmentManager
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.models.offline.CourseModel
import co.valmera.app.utils.Constants.DownloadState
import co.valmera.app.utils.DownloadUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

/**
 * The local store of downloaded course content: one SQLite table of the contents (course, name,
 * url, downloaded file, status) that the store's downloads fill; and the player of the contents.
 */
class OfflineCourseStore(private val context: Context) {

    private val helper = object : SQLiteOpenHelper(context, "offline_courses.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Because content_id is the primary key, a content has at most one row; file_path
            // stays null until a finished download, or saveContent with a path, sets it.
            db.execSQL("CREATE TABLE contents (content_id TEXT PRIMARY KEY, course_id INTEGER, course_name TEXT, expiry INTEGER, " +
                "name TEXT, type INTEGER, host TEXT, url TEXT, file_path TEXT, status INTEGER, opened_at INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** The contents whose file is downloaded, in the order they were recorded. */
    fun getDownloads(): ArrayList<CourseModel> {
        val downloads = ArrayList<CourseModel>()
        // ORDER BY rowid gives insertion order, and an UPDATE keeps a row's rowid, so a content
        // saved again keeps its place in the list.
        helper.readableDatabase.rawQuery("SELECT content_id, course_id, course_name, expiry, name, type, url, file_path " +
            "FROM contents WHERE file_path IS NOT NULL ORDER BY rowid", null).use { c ->
            while (c.moveToNext()) downloads.add(CourseModel().apply {
                // The indexes follow the SELECT list, not the table's column order; host, status
                // and opened_at are not read here.
                contentId = c.getString(0)
                courseId = c.getInt(1)
                courseName = c.getString(2)
                expiryDateCourse = c.getLong(3)
                name = c.getString(4)
                type = c.getInt(5)
                url = c.getString(6)
                filePath = c.getString(7)
            })
        }
        return downloads
    }

    /** Records the content; a file recorded before stays unless another is given. */
    fun saveContent(content: ContentBaseModel, filePath: String? = null) {
        save(ContentValues().apply {
            put("content_id", content.id.toString())
            put("course_id", content.courseId)
            put("course_name", content.courseName)
            put("expiry", content.expiryDateCourse)
            put("name", content.name)
            put("type", content.type)
            put("host", content.host)
            put("url", content.url)
            put("status", content.status)
            // On an update a missing file_path leaves the stored one as it is; on a first insert
            // it stays null, so the row is left out of getDownloads.
            if (filePath != null) put("file_path", filePath)
        })
    }

    private fun save(values: ContentValues) {
        val db = helper.writableDatabase
        // For example, the first save of a content matches no row and inserts; the save at the end
        // of a download matches that row and changes only file_path and status.
        if (db.update("contents", values, "content_id = ?", arrayOf(values.getAsString("content_id"))) == 0) {
            db.insert("contents", null, values)
        }
    }

    /** Removes the course's contents and their files. */
    fun deleteCourse(courseId: Int) {
        // The files are deleted before the rows, because getDownloads reads the rows; rows without
        // a file are removed from the table but have no file step.
        getDownloads().filter { it.courseId == courseId }.forEach { File(it.filePath!!).delete() }
        helper.writableDatabase.delete("contents", "course_id = ?", arrayOf(courseId.toString()))
    }

    /** Bytes of the downloaded files. */
    fun getDownloadedSize(): Long = getDownloads().sumOf { File(it.filePath!!).length() }

    /** -1 when the store has no record of the content, else its status (1: downloading, 3: downloaded). */
    fun getStatus(contentId: String): Int =
        helper.readableDatabase.rawQuery("SELECT status FROM contents WHERE content_id = ?", arrayOf(contentId))
            .use { if (it.moveToFirst()) it.getInt(0) else -1 }

    fun markOpened(courseId: Int, contentId: String, type: Int) {
        // This only updates; when no row matches all three of content, course and type, nothing is
        // recorded.
        helper.writableDatabase.update("contents", ContentValues().apply { put("opened_at", System.currentTimeMillis()) },
            "content_id = ? AND course_id = ? AND type = ?", arrayOf(contentId, courseId.toString(), type.toString()))
    }

    /**
     * The stored url must equal uri.toString() exactly, and the file must still exist on disk.
     */
    fun isDownloaded(uri: Uri): Boolean = getDownloads().any { it.url == uri.toString() && File(it.filePath!!).exists() }

    /**
     * This holds a single listener, so each call to setOnDismissListener replaces the one before.
     */
    private var dismissListener: (() -> Unit)? = null
    /**
     * The copy-on-write set lets the download thread iterate while listeners are added or removed;
     * the same lambda instance added twice is held once, and removal needs that same instance.
     */
    private val downloadListeners = CopyOnWriteArraySet<(contentId: String, url: String, state: Int, percent: Int) -> Unit>()

    /** Called when the player closes. */
    fun setOnDismissListener(listener: (() -> Unit)?) {
        dismissListener = listener
    }

    /**
     * PlayerDialog calls this from its onDismiss through the application.
     */
    internal fun onPlayerDismissed() = dismissListener?.invoke()

    /** Each listener is told each download's start, progress and end (Constants.DownloadState), from its own thread. */
    fun addDownloadListener(listener: (contentId: String, url: String, state: Int, percent: Int) -> Unit) {
        downloadListeners.add(listener)
    }

    fun removeDownloadListener(listener: (contentId: String, url: String, state: Int, percent: Int) -> Unit) {
        downloadListeners.remove(listener)
    }

    /**
     * Plays the content, from its downloaded file when there is one. With download, the content is
     * recorded and its file downloaded into the store.
     */
    fun showPlayer(fragmentManager: FragmentManager, name: String?, uri: Uri, extension: String, renderersFactory: RenderersFactory,
                   download: Boolean, host: String?, contentId: String, courseId: Int, type: Int) {
        val filePath = getDownloads().firstOrNull { it.contentId == contentId }?.filePath
        // The dialog is shown before anything is recorded or downloaded, so playback never waits
        // on the download; a downloaded file is preferred over uri.
        PlayerDialog.newInstance(name, filePath?.let { Uri.fromFile(File(it)) } ?: uri).show(fragmentManager, "player")
        if (!download || filePath != null) return
        // The row is recorded with status 1 before the thread starts; course_name and expiry are
        // not put, so a new row has them null and an existing row keeps its own.
        save(ContentValues().apply {
            put("content_id", contentId)
            put("course_id", courseId)
            put("name", name)
            put("type", type)
            put("host", host)
            put("url", uri.toString())
            put("status", 1)
        })
        // For example, contentId "42" with extension ".mp4" gives filesDir/offline/42.mp4.
        val file = File(context.filesDir, "offline/$contentId$extension")
        val url = uri.toString()
        thread {
            // Listeners run on this download thread, so any UI work has to be moved to the main
            // thread, as StoreWebViewModel does.
            val report = { state: Int, percent: Int -> downloadListeners.forEach { it(contentId, url, state, percent) } }
            report(DownloadState.DOWNLOAD_START.state, 0)
            try {
                // Percent is read*100/total with integer division; for example 512 of 2048 bytes
                // gives 25, and a total of 0 or less gives 0.
                DownloadUtils.fetch(url, file) { read, total ->
                    report(DownloadState.DOWNLOAD_IN_PROGRESS.state, if (total > 0) (read * 100 / total).toInt() else 0)
                }
                // Setting file_path here is what makes the row show up in getDownloads and in the
                // next showPlayer.
                save(ContentValues().apply {
                    put("content_id", contentId)
                    put("file_path", file.path)
                    put("status", 3)
                })
                report(DownloadState.DOWNLOAD_SUCCESS.state, 100)
            } catch (e: IOException) {
                // The partly written file is deleted and the row set to status 0; listeners get a
                // percent of -1.
                file.delete()
                save(ContentValues().apply {
                    put("content_id", contentId)
                    put("status", 0)
                })
                report(DownloadState.DOWNLOAD_FAILED.state, -1)
            }
        }
    }
}
