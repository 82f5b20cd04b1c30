/*
 * An id and name pair that Gson fills from the id and name keys; id stays 0 when its key is
 * absent.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NameId {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("name")
    var name: String? = null
}
