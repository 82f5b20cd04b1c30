package co.valmera.app.utils

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amounts as text in the signed-in organisation's currency.
 */
object CurrencyUtils {

    class CurrencyBuilder(private val config: OrganizationDetails.CurrencyConfig?) {

        /** The amount with the given decimals and the currency symbol before it, or after it for a postfix one. */
        fun currencyValueCurrencyStyle(value: String, decimals: Int = 2): CharSequence {
            val amount = BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString()
            val symbol = config?.symbol ?: ""
            return if (config?.postfix == Constants.ConfigFlag.YES.value) "$amount $symbol" else symbol + amount
        }

        companion object {
            fun getDefaultCurrencyFormat() =
                CurrencyBuilder(ValmeraApplication.instance.dataManager.getOrgDetails()?.currencyConfig)
        }
    }
}
