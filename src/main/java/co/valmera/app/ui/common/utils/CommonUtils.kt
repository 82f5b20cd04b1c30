package co.valmera.app.ui.common.utils

import android.util.Patterns
import android.view.View
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.utils.Constants

/**
 * Small checks the screens share.
 */
object CommonUtils {

    @JvmStatic
    fun getVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    @JvmStatic
    fun visibleIf(visible: Boolean): Int = getVisibility(visible)

    @JvmStatic
    fun gone(visible: Boolean): Int = getVisibility(visible)

    @JvmStatic
    fun isGreaterThan(value: Int?, than: Int): Boolean = value != null && value > than

    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** true for Constants.ConfigFlag.YES. */
    @JvmStatic
    fun isTrue(value: Int?): Boolean = value == Constants.ConfigFlag.YES.value

    @JvmStatic
    fun isValidIndex(index: Int?): Boolean = index != null && index >= 0

    /** A user who has not signed up yet may still have the number and email edited. */
    @JvmStatic
    fun isEditAllowed(signedUpStatus: Int): Boolean = signedUpStatus != Constants.ConfigFlag.YES.value

    @JvmStatic
    fun isLocked(signedUpStatus: Int): Boolean = !isEditAllowed(signedUpStatus)

    /** Against the organisation's pattern when it has one, else ten digits. */
    @JvmStatic
    fun isValidMobile(number: String, pattern: Regex?): Boolean =
        (pattern ?: Regex("^[0-9]{10}$")).matches(number)

    @JvmStatic
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    @JvmStatic
    fun isPostfixCurrency(config: OrganizationDetails.CurrencyConfig?): Boolean =
        config?.postfix == Constants.ConfigFlag.YES.value
}
