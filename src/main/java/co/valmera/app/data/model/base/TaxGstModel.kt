/*
 * One key/value tax option from that list; a value missing from the JSON reads as -1.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

data class TaxGstModel(
        @SerializedName("key") var key: String = "",
        @SerializedName("value") var value: Int = -1
)
