package co.valmera.app.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formats the screens show and the API sends.
 */
object DateUtils {

    const val DATE_FORMAT = "dd MMM yyyy, hh:mm a"

    @JvmField
    val dateFormatter = DateFormatter()

    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(Date(millis))

    class DateFormatter {
        /** The date re-written from one pattern into another; unchanged when it does not parse or is null. */
        fun convertFormat(date: String?, fromPattern: String, toPattern: String): String? = if (date == null) null else try {
            SimpleDateFormat(toPattern, Locale.getDefault()).format(SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date)!!)
        } catch (e: ParseException) {
            date
        }
    }
}
