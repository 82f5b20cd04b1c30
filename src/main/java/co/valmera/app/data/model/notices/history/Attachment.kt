package co.valmera.app.data.model.notices.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A file attached to a content or notice.
 */
class Attachment {
    @Expose @SerializedName("id") var id: Int = 0
    @Expose @SerializedName("url") var url: String? = null
}
