package co.valmera.app.ui.common.liveClasses.courseList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.common.utils.toBoolean
import co.valmera.app.utils.Constants

/**
 * The courses to choose from: a row with the name and a checkbox that sets the course's
 * isSelected flag and tells the listener. entityId is the live class's own course.
 */
class CourseListLiveAdapter(
    private val courses: ArrayList<LiveCourseModel>,
    private val listener: Listener,
    private val entityId: Int
) : RecyclerView.Adapter<CourseListLiveAdapter.ViewHolder>() {

    interface Listener {
        fun onItemSelected(liveCourseModel: LiveCourseModel, position: Int, isSelected: Boolean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_course_name)
        val checkBox: CheckBox = view.findViewById(R.id.cb_course)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_course_list_live, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.courseName
        holder.checkBox.isChecked = course.isSelected.toBoolean()
        holder.checkBox.setOnClickListener {
            val isSelected = holder.checkBox.isChecked
            course.isSelected = (if (isSelected) Constants.ConfigFlag.YES else Constants.ConfigFlag.NO).value
            listener.onItemSelected(course, holder.adapterPosition, isSelected)
        }
    }

    override fun getItemCount(): Int = courses.size

    /**
     * A refresh replaces the list; any other page is appended, without the live class's own
     * course when the list already holds it (the first page lists it first, ticked).
     */
    fun updateCourses(isRefreshed: Boolean, courses: List<LiveCourseModel>) {
        if (isRefreshed)
            this.courses.clear()
        val listed = this.courses.any { it.courseId == entityId }
        this.courses.addAll(courses.filterNot { listed && it.courseId == entityId })
        notifyDataSetChanged()
    }

    fun getCourseList(): ArrayList<LiveCourseModel> = courses
}
