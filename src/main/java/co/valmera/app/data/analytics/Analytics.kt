package co.valmera.app.data.analytics

import android.content.Context
import android.util.Log

/**
 * Stand-in for the analytics SDK, which is not rebuilt here: logs each event's properties to
 * Logcat.
 */
object Analytics {

    @JvmStatic
    fun trackEvent(properties: HashMap<String, Any>, context: Context) {
        Log.i("Analytics", properties.toString())
    }
}
