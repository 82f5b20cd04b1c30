package co.valmera.app.data.model.student

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The text below a list of contact errors and its button (cta1).
 */
@Parcelize
class Footer(
    @SerializedName("description") var description: String? = null,
    @SerializedName("cta1") var cta1: Cta? = null
) : Parcelable {

    /** type: "UPDATE" or "HELPANDSUPPORT"; color as Color.parseColor reads it. */
    @Parcelize
    class Cta(
        @SerializedName("text") var text: String? = null,
        @SerializedName("color") var color: String? = null,
        @SerializedName("type") var type: String? = null
    ) : Parcelable
}
