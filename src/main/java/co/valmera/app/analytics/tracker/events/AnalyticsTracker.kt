package co.valmera.app.analytics.tracker.events

import android.content.Context
import android.util.Log

/**
 * Stand-in for the analytics SDKs, which are not rebuilt here: logs each event's name and
 * properties to Logcat.
 */
object AnalyticsTracker {

    @JvmStatic
    fun trackEvent(event: String, properties: HashMap<String, Any>, context: Context) {
        Log.i("Analytics", "$event $properties")
    }
}
