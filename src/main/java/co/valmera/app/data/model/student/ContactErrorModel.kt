package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A contact that could not be added to a batch, with the reason.
 */
class ContactErrorModel() : Parcelable {

    @Expose @SerializedName("name")
    var name: String? = null

    @Expose @SerializedName("mobile")
    var mobile: String? = null

    @Expose @SerializedName("error")
    var error: String? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        mobile = parcel.readString()
        error = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactErrorModel> {
        override fun createFromParcel(parcel: Parcel): ContactErrorModel {
            return ContactErrorModel(parcel)
        }

        override fun newArray(size: Int): Array<ContactErrorModel?> {
            return arrayOfNulls(size)
        }
    }
}
