package co.valmera.app.ui.common.offline.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.models.offline.CourseModel
import java.io.File

/**
 * The local store of downloaded course content: one SQLite table of the contents (course, name,
 * url, downloaded file, status) that the store's downloads fill.
 */
class OfflineCourseStore(context: Context) {

    private val helper = object : SQLiteOpenHelper(context, "offline_courses.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE contents (content_id TEXT PRIMARY KEY, course_id INTEGER, course_name TEXT, expiry INTEGER, " +
                "name TEXT, type INTEGER, host TEXT, url TEXT, file_path TEXT, status INTEGER, opened_at INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** The contents whose file is downloaded, in the order they were recorded. */
    fun getDownloads(): ArrayList<CourseModel> {
        val downloads = ArrayList<CourseModel>()
        helper.readableDatabase.rawQuery("SELECT content_id, course_id, course_name, expiry, name, type, url, file_path " +
            "FROM contents WHERE file_path IS NOT NULL ORDER BY rowid", null).use { c ->
            while (c.moveToNext()) downloads.add(CourseModel().apply {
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
            if (filePath != null) put("file_path", filePath)
        })
    }

    private fun save(values: ContentValues) {
        val db = helper.writableDatabase
        if (db.update("contents", values, "content_id = ?", arrayOf(values.getAsString("content_id"))) == 0) {
            db.insert("contents", null, values)
        }
    }

    /** Removes the course's contents and their files. */
    fun deleteCourse(courseId: Int) {
        getDownloads().filter { it.courseId == courseId }.forEach { File(it.filePath!!).delete() }
        helper.writableDatabase.delete("contents", "course_id = ?", arrayOf(courseId.toString()))
    }

    /** Bytes of the downloaded files. */
    fun getDownloadedSize(): Long = getDownloads().sumOf { File(it.filePath!!).length() }
}
