package co.valmera.app.utils

import android.content.Context
import co.valmera.app.R

object StringUtils {

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** A time in seconds as the API sends it, e.g. "1530" -> "25 min 30 sec", "3900" -> "1 h 5 min". */
    @JvmStatic
    fun formatTimeTaken(seconds: String, context: Context): String {
        val total = seconds.toDouble().toLong()
        return if (total >= 3600) context.getString(R.string.time_h_min, total / 3600, total % 3600 / 60)
        else context.getString(R.string.time_min_sec, total / 60, total % 60)
    }
}
