/*
 * Response whose "data" array Gson reads into a list of NameId; the list starts empty, so a reply
 * without that key still yields an empty list.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NameIdModelV1 : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: ArrayList<NameId> = ArrayList()
}
