package co.valmera.app.utils

import android.util.Log

/**
 * The app's debug log.
 */
object Presenter {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
