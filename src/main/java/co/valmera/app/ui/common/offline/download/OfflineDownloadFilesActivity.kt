/*
 * Lists the file names whose course name equals the intent's, read once from the store in
 * onCreate.
 */
package co.valmera.app.ui.common.offline.download

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity

/**
 * The downloaded files of the course named by PARAM_COURSE_NAME, from the offline course store.
 */
class OfflineDownloadFilesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val courseName = intent.getStringExtra("PARAM_COURSE_NAME")
        title = courseName
        // Matches on name, not id; a missing extra gives null, which matches only files with a
        // null course name.
        val files = (application as ValmeraApplication).getOfflineCourseStore().getDownloads()
            .filter { it.courseName == courseName }.map { it.name }
        setContentView(ListView(this).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, files) })
    }
}
