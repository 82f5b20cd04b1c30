package co.valmera.app.analytics.events

/**
 * Events of the funnel analytics, by their id.
 */
enum class AnalyticsEvent(val eventId: String) {
    STORE_OVERVIEW("store_overview")
}
