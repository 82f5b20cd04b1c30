/*
 * Base assignment model holding the fields Gson reads from an assignment entry; it is open so
 * subclasses add their own fields and inherit the clone below.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class AssignmentBaseModel : Cloneable {

    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("statusColor")
    var statusColor: String? = null

    @Expose
    @SerializedName("statusToShow")
    var statusToShow: String? = null

    @Expose
    @SerializedName("topic")
    var topic: String? = null

    @Expose
    @SerializedName("tutorName")
    var tutorName: String? = null

    /**
     * batchId, submissionDate, sortedBy and hasPermission start at -1, so any of them missing from
     * the JSON reads as -1, while a missing id reads as 0.
     */
    @Expose
    @SerializedName("batchId")
    var batchId: Int = -1

    @Expose
    @SerializedName("submissionDate")
    var submissionDate: Long = -1

    @Expose
    @SerializedName("sortedBy")
    var sortedBy: Long = -1

    @Expose
    @SerializedName("hasPermission")
    var hasPermission: Int = -1

    /**
     * Object.clone copies every field, including those of subclasses, into a shallow copy:
     * primitives are duplicated and references such as the strings are shared.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
}
