package co.valmera.app.utils.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.gson.JsonObject

/**
 * Starts the given intent; the result reaches the page as JSON: "resultCode" and the result's
 * extras as strings.
 */
open class JsonResultContract : ActivityResultContract<Intent, JsonObject?>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): JsonObject? = JsonObject().apply {
        addProperty("resultCode", resultCode)
        intent?.extras?.let { extras -> extras.keySet().forEach { addProperty(it, extras.get(it)?.toString()) } }
    }
}

/** The result of a deeplink's screen. */
class DeeplinkResultContract : JsonResultContract()

/** The result of a payment. */
class PaymentResultContract : JsonResultContract()

/** The result of the online player. */
class PlayerResultContract : JsonResultContract()
