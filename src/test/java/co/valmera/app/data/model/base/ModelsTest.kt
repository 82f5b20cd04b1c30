package co.valmera.app.data.model.base

import android.os.Parcel
import co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    private val gson = Gson()

    @Test
    fun responsesParseUnderTheirSerializedNamesAndKeepDefaults() {
        val item = gson.fromJson("""{"iconUrl":"u","deeplink":{"screen":"HOME","paramOne":"p"}}""", ToolbarItem::class.java)
        assertEquals(-1, item.highlightOption)
        assertEquals("HOME", item.deeplink?.screen)
        assertEquals("p", item.deeplink?.paramOne)

        val names = gson.fromJson("""{"message":"ok"}""", NameIdModelV1::class.java)
        assertTrue(names.data.isEmpty())
        assertEquals("ok", names.message)
        assertEquals("Ann", gson.fromJson("""{"data":[{"id":3,"name":"Ann"}]}""", NameIdModelV1::class.java).data[0].name)

        val assignment = gson.fromJson("""{"id":7,"topic":"Algebra"}""", AssignmentBaseModel::class.java)
        assertEquals(listOf(-1L, -1L, -1L, -1L), listOf(assignment.batchId.toLong(), assignment.submissionDate,
            assignment.sortedBy, assignment.hasPermission.toLong()))
        assertEquals("Algebra", assignment.topic)

        assertNull(gson.fromJson("{}", ActiveSurveysResponseModel::class.java).data)
        assertNull(gson.fromJson("{}", TaxGstResponseModel::class.java).data)
        val tax = gson.fromJson("""{"data":{"GST_OPTION_VALUE":[{"key":"GST 18%","value":18}]}}""", TaxGstResponseModel::class.java)
        assertEquals(18, tax.data!!.gstOptionValue!![0].value)
        assertEquals("x", gson.fromJson("""{"data":{"deeplink":{"screen":"x"}}}""", ActiveSurveysResponseModel::class.java).data!!.deeplink!!.screen)
        assertEquals(-1, gson.fromJson("""{"key":"k"}""", TaxGstModel::class.java).value)

        val live = gson.fromJson("""{"message":"m","data":{"appLogo":"a","isLogoAnimationEnabled":1,"tutorName":"T"}}""",
            CreateOVLiveSessionResponseModel::class.java)
        assertEquals(1, live.createData.isLogoAnimationEnabled)
        assertEquals("T", live.createData.tutorName)
        assertEquals("m", live.message)
    }

    @Test
    fun graphQlResponseSurvivesParcel() {
        fun roundTrip(model: GraphQLBaseResponseModel): GraphQLBaseResponseModel {
            val parcel = Parcel.obtain()
            model.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return GraphQLBaseResponseModel.createFromParcel(parcel).also { parcel.recycle() }
        }
        val full = roundTrip(GraphQLBaseResponseModel().apply {
            newPosition = 4
            errors = GraphQLError().apply { message = "bad" }
        })
        assertEquals(4, full.newPosition)
        assertEquals("bad", full.errors?.message)

        val empty = roundTrip(GraphQLBaseResponseModel())
        assertEquals(0, empty.newPosition)
        assertNull(empty.errors)
    }

    /** clone is protected, as Cloneable's is: a subclass reaches it the way the app's own would. */
    private class Assignment : AssignmentBaseModel() {
        fun copy() = clone() as AssignmentBaseModel
    }

    @Test
    fun assignmentCloneIsASeparateCopy() {
        val original = Assignment().apply { id = 5; topic = "Sets"; batchId = 9 }
        val copy = original.copy()
        assertNotSame(original, copy)
        assertEquals(listOf(5, "Sets", 9), listOf(copy.id, copy.topic, copy.batchId))
        copy.topic = "Other"
        assertEquals("Sets", original.topic)
    }
}
