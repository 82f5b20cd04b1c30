package co.valmera.app.ui.student.attendance

import androidx.fragment.app.Fragment

/**
 * A batch's attendance; the home only names it as a notification's target.
 */
class StudentAttendanceFragment : Fragment() {
    companion object {
        const val TAG = "StudentAttendanceFragment"
    }
}
