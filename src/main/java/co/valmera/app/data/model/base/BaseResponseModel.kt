/*
 * Base for response models: subclasses inherit the message field, which Gson fills from the
 * response's message key.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Status fields every response carries.
 */
open class BaseResponseModel {
    @Expose
    @SerializedName("message")
    var message: String? = null
}
