/*
 * Base model for GraphQL replies that Gson fills with newPosition and an errors object, and that
 * can also pass through an Android Parcel. writeToParcel and the Parcel constructor handle the
 * fields in the same order, newPosition first and errors second, and the CREATOR companion
 * rebuilds instances from that layout.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class GraphQLBaseResponseModel() : Parcelable {

    @Expose @SerializedName("newPosition")
    var newPosition : Int? = null

    @Expose @SerializedName("errors")
    var errors : GraphQLError? = null

    constructor(parcel: Parcel) : this() {
        // A null newPosition was written as 0, so after a parcel round trip it comes back as 0,
        // not null.
        newPosition = parcel.readInt()
        // Reading with GraphQLError's class loader lets its CREATOR be found; a null errors value
        // is written as null and reads back as null.
        errors = parcel.readParcelable(GraphQLError::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // always written so the reader's readInt stays aligned
        parcel.writeInt(newPosition?:0)
        parcel.writeParcelable(errors, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GraphQLBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): GraphQLBaseResponseModel {
            return GraphQLBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<GraphQLBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
