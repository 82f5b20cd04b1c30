/*
 * Maps a reply whose "data" object holds a single "coownersDataAddedNow" entry, read as a NameId,
 * by nesting the CoownersDataAddedNow class inside the response.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddCoownerResponseV2 : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: CoownersDataAddedNow? = null

    inner class CoownersDataAddedNow {
        @Expose
        @SerializedName("coownersDataAddedNow")
        var coownersDataAddedNow: NameId? = null
    }
}
