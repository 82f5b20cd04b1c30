/*
 * Holds the single message string of a GraphQL error, which Gson fills from "message" and which a
 * Parcel carries as one string, written by writeToParcel and read back by the Parcel constructor
 * through CREATOR.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GraphQLError() : Parcelable {

    @Expose @SerializedName("message")
    var message : String? = null

    constructor(parcel: Parcel) : this() {
        // writeString and readString both accept null, so a missing message stays null across the
        // round trip.
        message = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GraphQLError> {
        override fun createFromParcel(parcel: Parcel): GraphQLError {
            return GraphQLError(parcel)
        }

        override fun newArray(size: Int): Array<GraphQLError?> {
            return arrayOfNulls(size)
        }
    }
}
