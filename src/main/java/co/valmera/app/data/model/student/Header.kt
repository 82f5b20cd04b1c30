package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The text above a list of contact errors; the part equal to text2 links to help and support.
 */
class Header() : Parcelable {

    @Expose @SerializedName("text1")
    var text1: String? = null

    @Expose @SerializedName("text2")
    var text2: String? = null

    constructor(parcel: Parcel) : this() {
        text1 = parcel.readString()
        text2 = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text1)
        parcel.writeString(text2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Header> {
        override fun createFromParcel(parcel: Parcel): Header {
            return Header(parcel)
        }

        override fun newArray(size: Int): Array<Header?> {
            return arrayOfNulls(size)
        }
    }
}
