/*
 * Response wrapper mapping the "data" object onto TaxGstDataModel, left null when the key is
 * absent.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

class TaxGstResponseModel : BaseResponseModel() {
    @SerializedName("data") var data : TaxGstDataModel? = null
}
