/*
 * Lists the sections of one attempt, one row each. The constructor flags decide whether rows show
 * the time taken and the marks. A section with no marks is shown as absent.
 */
package co.valmera.app.ui.student.tests

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.utils.StringUtils
import java.util.Locale

/**
 * The sections of one attempt: name, and as asked the time taken and the marks.
 */
class SectionsAdapter(
    private val context: Context,
    private val sections: List<StudentTestStats.Section>,
    private val showTime: Boolean,
    private val showMarks: Boolean,
    val listener: SectionListener
) : RecyclerView.Adapter<SectionsAdapter.Holder>() {

    /** What a screen that shows the sections of an attempt implements. */
    interface SectionListener

    /**
     * Looks its three views up once, when the row is created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_section_name)
        val time: TextView = view.findViewById(R.id.tv_section_time)
        val marks: TextView = view.findViewById(R.id.tv_section_marks)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_test_section, parent, false))

    override fun getItemCount() = sections.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val section = sections[position]
        holder.name.text = section.name
        // Hidden when showTime is off or the section has no time taken.
        holder.time.visibility = if (showTime && section.timeTaken != null) View.VISIBLE else View.GONE
        // Set to null when there is no time, so a reused row keeps no old text.
        holder.time.text = section.timeTaken?.let { StringUtils.formatTimeTaken(it, context) }
        holder.marks.visibility = if (showMarks) View.VISIBLE else View.GONE
        // For example, a section that scored 7.5 of 10 shows "7.50 / 10.00", and one with no
        // maximum shows "7.50 / 0.00". A null score shows the absent text. The default locale can
        // make the decimal mark a comma.
        holder.marks.text = section.scoredMarks?.let {
            String.format(Locale.getDefault(), "%.2f / %.2f", it, section.maxMarks ?: 0.0)
        } ?: context.getString(R.string.absent)
    }
}
