/*
 * Wraps CreateData under the JSON key "data" on top of BaseResponseModel's fields, so Gson parses
 * the whole reply in one step.
 */
package co.valmera.app.data.model.antmedia.createSessionRM

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateOVLiveSessionResponseModel(@Expose @SerializedName("data") val createData: CreateData) : BaseResponseModel()
