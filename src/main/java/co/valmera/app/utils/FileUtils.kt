package co.valmera.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.StatFs
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.Locale

object FileUtils {

    @JvmStatic
    fun logException(e: Exception) {
        Log.e("Valmera", e.message, e)
    }

    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    /** Free bytes of the storage the app's files are on. */
    @JvmStatic
    fun getAvailableStorage(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

    /** e.g. 1536 -> "1.5 KB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.1f %s", size, units[unit])
    }
}
