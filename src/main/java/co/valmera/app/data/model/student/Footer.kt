package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The text below a list of contact errors and its button (cta1).
 */
class Footer() : Parcelable {

    @Expose @SerializedName("description")
    var description: String? = null

    @Expose @SerializedName("cta1")
    var cta1: Cta? = null

    /** type: "UPDATE" or "HELPANDSUPPORT"; color as Color.parseColor reads it. */
    class Cta {
        @Expose @SerializedName("text") var text: String? = null
        @Expose @SerializedName("color") var color: String? = null
        @Expose @SerializedName("type") var type: String? = null
    }

    /** cta1 travels as a presence byte and its three strings. */
    constructor(parcel: Parcel) : this() {
        description = parcel.readString()
        if (parcel.readByte() == 1.toByte()) {
            cta1 = Cta().apply {
                text = parcel.readString()
                color = parcel.readString()
                type = parcel.readString()
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeByte(if (cta1 != null) 1 else 0)
        cta1?.let {
            parcel.writeString(it.text)
            parcel.writeString(it.color)
            parcel.writeString(it.type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Footer> {
        override fun createFromParcel(parcel: Parcel): Footer {
            return Footer(parcel)
        }

        override fun newArray(size: Int): Array<Footer?> {
            return arrayOfNulls(size)
        }
    }
}
