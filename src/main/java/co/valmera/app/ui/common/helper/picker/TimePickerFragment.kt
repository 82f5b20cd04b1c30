package co.valmera.app.ui.common.helper.picker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A time picker dialog: opens on the set time and hands the chosen hour (0-23) and minute to the
 * listener.
 */
class TimePickerFragment : DialogFragment() {

    companion object {
        const val TAG = "TimePickerFragment"
    }

    private var hour = 0
    private var minute = 0
    private var is24Hour = false
    private var listener: ((hour: Int, minute: Int) -> Unit)? = null

    fun setTime(hour: Int, minute: Int, is24Hour: Boolean) {
        this.hour = hour
        this.minute = minute
        this.is24Hour = is24Hour
    }

    fun setOnTimeSelectedListener(listener: (hour: Int, minute: Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, hour, minute -> listener?.invoke(hour, minute) }, hour, minute, is24Hour)
}
