package co.valmera.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity
import co.valmera.app.ui.student.batchdetails.BatchDetailsActivity

/**
 * Turns a deeplink (a screen name and its parameters) into the intent of that screen. Only the
 * screens the app names are known; any other gives no intent.
 */
object DeeplinkHelper {

    @JvmStatic
    fun getDeeplinkIntent(context: Context, deeplink: DeeplinkModel): Intent? = when (deeplink.screen) {
        "COURSE_OVERVIEW_WEBVIEW" -> Intent(context, StoreCommonWebViewActivity::class.java).putExtra("PARAM_ARG_URL", deeplink.paramOne)
        "UTIL_PAYMENTS_V2" -> Intent(context, CommonOnlinePayActivity::class.java).putExtra("PARAM_ID", deeplink.paramOne)
        "SCREEN_BATCH_DETAILS" -> Intent(context, BatchDetailsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", deeplink.paramOne).putExtra("PARAM_BATCH_TAB_NAME", deeplink.paramTwo)
            .putExtra("PARAM_VIDEO_ID", deeplink.paramThree)
        else -> null
    }

    /** Opens the deeplink's screen; returns false when there is none. */
    @JvmStatic
    @JvmOverloads
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int? = null): Boolean {
        val intent = getDeeplinkIntent(context, deeplink) ?: return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    @JvmStatic
    fun navigate(activity: Activity, deeplink: DeeplinkModel, userType: Int?) {
        openDeeplink(activity, deeplink, userType)
    }

    /** Opens the help-and-support page (a web link); nothing when there is none. */
    @JvmStatic
    fun openHelpAndSupport(activity: Activity, link: String?, userType: Int?) {
        if (link.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    object DeeplinkHandler {
        @JvmStatic
        fun openDeeplink(activity: Activity, deeplink: DeeplinkModel, userType: Int?) {
            DeeplinkHelper.openDeeplink(activity, deeplink, userType)
        }
    }
}
