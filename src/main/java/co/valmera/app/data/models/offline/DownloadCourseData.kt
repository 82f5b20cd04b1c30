package co.valmera.app.data.models.offline

/**
 * A course card of the offline downloads: the course and how many files of it are downloaded.
 */
class DownloadCourseData(val courseId: Int, val courseName: String?, val fileCount: Int)
