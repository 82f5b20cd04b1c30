package co.valmera.app.utils

import android.content.Context
import co.valmera.app.analytics.tracker.events.AnalyticsTracker

/**
 * Values the app and its API agree on.
 */
object Constants {

    enum class ConfigFlag(val value: Int) { NO(0), YES(1) }

    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: Int) { TUTOR(1), STUDENT(2), PARENT(3) }

    /** Which of mobile and email a new user must give. */
    enum class UserInfoType(val value: Int) { MOBILE(1), EMAIL(2), BOTH(3) }

    enum class TestType(val value: Int) { Practice(1), Online(2), Offline(3), TESTBOOK(4) }

    enum class OnlineTestType(val value: Int) { PRO_PROFS(1), TB_CMS(2), CLP_CMS(3) }

    enum class DownloadState(val state: Int) {
        FILE_ALREADY_DOWNLOADED(0), DOWNLOAD_START(1), DOWNLOAD_IN_PROGRESS(2), DOWNLOAD_FAILED(3),
        DOWNLOAD_SUCCESS(4), DOWNLOAD_ALREADY_IN_PROGRESS(5)
    }

    enum class PlayerAction { PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_STOP }

    enum class Gateway(val value: String) { RAZORPAY("RAZORPAY"), TAZAPAY("TAZAPAY"), RAPIDPAY("RAPIDPAY") }

    enum class NotificationType(val value: String) {
        BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"), OFFLINE_PAY("OFFLINE_PAY"), BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"), TEST_MARKS("TEST_MARKS"), BATCH_TEST("BATCH_TEST"),
        BATCH_TIMING("BATCH_TIMING"), RESOURCE_ADDED("RESOURCE_ADDED")
    }

    /** The home's tab screens; value is the id of the tab's bottom menu item. */
    enum class Screen(val value: Int, private val screen: String) {
        HOME(1, "SCREEN_HOME"), BATCHES(2, "SCREEN_BATCHES"), STORE(3, "SCREEN_STORE"), CHATS(4, "SCREEN_CHATS"),
        REPORTS(5, "SCREEN_REPORTS"), PROFILE(6, "SCREEN_PROFILE"), TIMETABLE(7, "SCREEN_TIMETABLE"),
        STORE_OLD(8, "SCREEN_STORE_OLD"), GROW(9, "SCREEN_GROW"), OTHER(10, "");

        fun getName(): String = screen

        companion object {
            /** OTHER for a screen that is no tab screen. */
            fun getInstance(screen: String?): Screen = values().firstOrNull { it.screen == screen } ?: OTHER

            fun getInstance(id: Int): Screen = values().firstOrNull { it.value == id } ?: OTHER
        }
    }

    /** An analytics event without properties (see AnalyticsTracker). */
    @JvmStatic
    fun logEvent(context: Context, event: String) = AnalyticsTracker.trackEvent(event, HashMap(), context)
}
