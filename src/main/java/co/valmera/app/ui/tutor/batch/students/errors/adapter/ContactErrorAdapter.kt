/*
 * Shows each contact that could not be added as one row, in the list's order: name, mobile number
 * and reason.
 */
package co.valmera.app.ui.tutor.batch.students.errors.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel

/**
 * One row per contact that could not be added: name, mobile number and the reason.
 */
class ContactErrorAdapter(private val errors: ArrayList<ContactErrorModel>) :
    RecyclerView.Adapter<ContactErrorAdapter.ViewHolder>() {

    /**
     * Looks up the three text views once per row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val mobile: TextView = view.findViewById(R.id.tv_mobile)
        val error: TextView = view.findViewById(R.id.tv_error)
    }

    /**
     * Uses the parent's context. attachToRoot is false because RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_error, parent, false))

    /**
     * Each row reads the list at its position, so a changed list needs a matching notify call.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = errors[position].name
        holder.mobile.text = errors[position].mobile
        holder.error.text = errors[position].error
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int = errors.size
}
