/*
 * Shows a grid of downloaded courses and filters them by name. courses holds the full list and
 * filteredCourses what is bound; the filter reads courses and replaces filteredCourses, then
 * reports the new count to the listener. Clicks hand the bound course to the listener.
 */
package co.valmera.app.ui.common.offline.download

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.models.offline.DownloadCourseData

/**
 * The grid of downloaded courses (name and file count); filters by course name.
 */
class DownloadCourseAdapter(
    private val context: Context,
    private var courses: ArrayList<DownloadCourseData>,
    private var filteredCourses: ArrayList<DownloadCourseData>,
    private val listener: AdapterListener
) : RecyclerView.Adapter<DownloadCourseAdapter.ViewHolder>(), Filterable {

    interface AdapterListener {
        /** The number of courses the filter left. */
        fun onCountChanged(count: Int)
        fun onCourseClicked(courseData: DownloadCourseData)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCourseName: TextView = view.findViewById(R.id.tv_course_name)
        val tvFileCount: TextView = view.findViewById(R.id.tv_file_count)
    }

    /**
     * Resets the shown list to a copy of all courses, so any earlier query is dropped until the
     * filter runs again.
     */
    fun setCourses(courses: ArrayList<DownloadCourseData>) {
        this.courses = courses
        filteredCourses = ArrayList(courses)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_course, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions index the filtered list, not the full one.
        val course = filteredCourses[position]
        holder.tvCourseName.text = course.courseName
        holder.tvFileCount.text = context.getString(R.string.files_count, course.fileCount)
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    override fun getItemCount() = filteredCourses.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Case-insensitive substring match; a null query becomes empty and keeps every course,
            // while a null course name only matches an empty query. E.g. "bio" keeps "Biology".
            values = courses.filter { it.courseName.orEmpty().contains(query ?: "", true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            filteredCourses = ArrayList(results.values as List<DownloadCourseData>)
            notifyDataSetChanged()
            // The count is reported after the list is swapped, so it equals getItemCount.
            listener.onCountChanged(filteredCourses.size)
        }
    }
}
