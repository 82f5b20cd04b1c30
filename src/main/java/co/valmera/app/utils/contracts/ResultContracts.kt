package co.valmera.app.utils.contracts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.google.gson.JsonObject

/**
 * Starts the given intent; the result reaches the page as JSON: "resultCode" and the result's
 * extras as strings, a Bundle extra as an object of its values.
 */
open class JsonResultContract : ActivityResultContract<Intent, JsonObject?>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): JsonObject? = JsonObject().apply {
        addProperty("resultCode", resultCode)
        intent?.extras?.let { addExtras(it) }
    }

    private fun JsonObject.addExtras(extras: Bundle): Unit = extras.keySet().forEach {
        when (val value = extras.get(it)) {
            is Bundle -> add(it, JsonObject().apply { addExtras(value) })
            else -> addProperty(it, value?.toString())
        }
    }
}

/** The result of a deeplink's screen. */
class DeeplinkResultContract : JsonResultContract()

/** The result of a payment. */
class PaymentResultContract : JsonResultContract()

/** The result of the online player. */
class PlayerResultContract : JsonResultContract()
