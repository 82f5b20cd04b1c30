/*
 * A batch summary that Gson parses and that can be passed between screens in a Bundle, since
 * @Parcelize makes it Parcelable; every constructor parameter has a default, so absent keys keep 0
 * or null.
 */
package co.valmera.app.data.model.base

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class BatchBaseModel(
    @SerializedName("batchId") var batchId: Int = 0,
    @SerializedName("batchCode") var batchCode: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("categoryName") var categoryName: String? = null,
    @SerializedName("subjectName") var subjectName: String? = null,
    @SerializedName("courseName") var courseName: String? = null
) : Parcelable
