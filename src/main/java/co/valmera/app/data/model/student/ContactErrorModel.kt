package co.valmera.app.data.model.student

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A contact that could not be added to a batch, with the reason.
 */
@Parcelize
class ContactErrorModel(
    @SerializedName("name") var name: String? = null,
    @SerializedName("mobile") var mobile: String? = null,
    @SerializedName("error") var error: String? = null
) : Parcelable
