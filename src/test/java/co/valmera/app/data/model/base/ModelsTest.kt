/*
 * Checks model classes with Gson and Parcel. JSON keys map to fields by their serialized names,
 * and fields missing from the JSON keep their declared defaults. A GraphQL response keeps its
 * values through a parcel write and read, including an absent error.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    private val gson = Gson()

    @Test
    fun responsesParseUnderTheirSerializedNamesAndKeepDefaults() {
        val item = gson.fromJson("""{"iconUrl":"u","deeplink":{"screen":"HOME","paramOne":"p"}}""", ToolbarItem::class.java)
        // highlightOption is not in the JSON, so the -1 comes from the model's own default.
        assertEquals(-1, item.highlightOption)
        assertEquals("HOME", item.deeplink?.screen)
        assertEquals("p", item.deeplink?.paramOne)

        val tax = gson.fromJson("""{"data":{"GST_OPTION_VALUE":[{"key":"GST 18%","value":18}]}}""", TaxGstResponseModel::class.java)
        // The upper-case GST_OPTION_VALUE key reaches gstOptionValue, and "data" reaches data.
        assertEquals(18, tax.data!!.gstOptionValue!![0].value)

        val live = gson.fromJson("""{"message":"m","data":{"appLogo":"a","isLogoAnimationEnabled":1,"tutorName":"T"}}""",
            CreateOVLiveSessionResponseModel::class.java)
        assertEquals(1, live.createData.isLogoAnimationEnabled)
        assertEquals("T", live.createData.tutorName)
    }

    @Test
    fun graphQlResponseSurvivesParcel() {
        fun roundTrip(model: GraphQLBaseResponseModel): GraphQLBaseResponseModel {
            val parcel = Parcel.obtain()
            model.writeToParcel(parcel, 0)
            // Writing leaves the parcel's position at the end; rewinding to 0 lets
            // createFromParcel read from the start.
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
        // With nothing set, the position reads back as 0 and the missing error stays null rather
        // than becoming an empty object.
        assertEquals(0, empty.newPosition)
        assertNull(empty.errors)
    }
}
