package co.valmera.app.ui.common.home

import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * What the course screens ask of the home: buying a course and guarding its content.
 */
interface CourseSupportListener {
    /** Starts the checkout of a PAYMENT_CHECKOUT deeplink; a failure opens the fallback. */
    fun handleCheckoutDeeplink(fallbackDeeplink: DeeplinkModel?, deeplink: DeeplinkModel?)

    fun onGatewayMethodSelected(methodModel: GatewayMethodModel)

    fun onDismissCheckout()

    /** The apps that must not run beside the course content. */
    fun saveBlockedPackages(list: ArrayList<String>)
}
