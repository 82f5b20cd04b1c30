package co.valmera.app.analytics.tracker.funnel

import android.content.Context
import android.util.Log

/**
 * Stand-in for the funnel analytics SDK, which is not rebuilt here: logs each event's name and
 * properties to Logcat.
 */
object FunnelTracker {

    @JvmStatic
    fun trackEvent(context: Context?, event: String, properties: HashMap<String, Any?>?) {
        Log.i("Analytics", "funnel $event ${properties ?: ""}")
    }
}
