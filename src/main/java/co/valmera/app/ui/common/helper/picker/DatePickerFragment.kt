/*
 * Shows a DatePickerDialog built from setters that must run before the dialog is created, since
 * onCreateDialog reads them once.
 */
package co.valmera.app.ui.common.helper.picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker dialog: opens on the set date, not before the minimum, and hands the chosen day
 * (month from 0) to the listener.
 */
class DatePickerFragment : DialogFragment() {

    companion object {
        const val TAG = "DatePickerFragment"
    }

    private var title: String? = null
    /**
     * Starts at the current date, so without setDate the dialog opens on today.
     */
    private val date = Calendar.getInstance()
    private var minDate: Long? = null
    private var listener: ((year: Int, month: Int, dayOfMonth: Int) -> Unit)? = null

    fun setDialogTitle(title: String) {
        this.title = title
    }

    /**
     * month is zero-based as in Calendar: 0 is January, 11 is December.
     */
    fun setDate(year: Int, month: Int, day: Int) {
        date.set(year, month, day)
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setOnDateSelectedListener(listener: (year: Int, month: Int, dayOfMonth: Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, year, month, day -> listener?.invoke(year, month, day) },
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).apply {
            // Applied only when setMinDate was called; otherwise any earlier date can be picked.
            minDate?.let { datePicker.minDate = it }
            title?.let { setTitle(it) }
        }
}
