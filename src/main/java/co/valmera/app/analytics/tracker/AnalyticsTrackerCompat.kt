package co.valmera.app.analytics.tracker

import android.app.Activity
import co.valmera.app.analytics.tracker.events.AnalyticsTracker

/**
 * Stand-in for the analytics SDKs' screen events, which are not rebuilt here: logs each event
 * through AnalyticsTracker.
 */
object AnalyticsTrackerCompat {

    @JvmStatic
    fun trackBottomTabClick(activity: Activity, properties: HashMap<String, Any>) =
        AnalyticsTracker.trackEvent("bottom_tab_click", properties, activity)

    @JvmStatic
    fun trackToolbarAction(activity: Activity, properties: HashMap<String, Any>) =
        AnalyticsTracker.trackEvent("toolbar_action_click", properties, activity)
}
