package co.valmera.app.data.model.student

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The text above a list of contact errors; the part equal to text2 links to help and support.
 */
@Parcelize
class Header(
    @SerializedName("text1") var text1: String? = null,
    @SerializedName("text2") var text2: String? = null
) : Parcelable
