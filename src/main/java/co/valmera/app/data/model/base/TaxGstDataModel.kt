/*
 * Holds the option list read from the "GST_OPTION_VALUE" key, null when that key is absent.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

data class TaxGstDataModel (
        @SerializedName("GST_OPTION_VALUE") var gstOptionValue : ArrayList<TaxGstModel>? = null
)
