/*
 * Runs AppStart the way the command line does: it sets the screen and user system properties,
 * captures System.out while start() runs, then restores both. It then checks that the stored user
 * is a tutor. It also checks that the printed lines give the API address, the screen's texts in
 * order and the picture path, and that the written PNG shows the toolbar colour.
 */
package co.valmera.app

import android.graphics.BitmapFactory
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun startSignsInOpensTheNamedScreenPrintsItsTextsAndWritesItsPicture() {
        // as `mvn -B test -Dtest=AppStart -Dscreen=...CouponHelp -Duser=tutor` runs it
        val properties = mapOf("screen" to CouponHelp::class.java.name, "user" to "tutor")
        val before = properties.keys.associateWith { System.getProperty(it) }
        val out = System.out
        val printed = ByteArrayOutputStream()
        // Deleting the picture first means the later read can only succeed if this run wrote it.
        val png = File("target/screens/CouponHelp.png").apply { delete() }
        try {
            properties.forEach { (name, value) -> System.setProperty(name, value) }
            System.setOut(PrintStream(printed, true))
            AppStart().start()
        } finally {
            System.setOut(out)
            // A property that was unset before is cleared, because System.setProperty refuses a
            // null value.
            before.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
        }
        val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
        assertEquals(Constants.UserType.TUTOR.value, dataManager.getUser().type)
        // Blank lines are dropped before comparing, including the empty one after the final
        // newline.
        assertEquals(listOf("API replacement at ${dataManager.getApiBaseUrl()}, signed in as the seed's tutor",
            "Information", "Step 1: Discount and validity", "Step 2: Name, code and limits", "Step 3: Who can use it",
            "Step 4: Share the code", "screen written to $png"), printed.toString().lines().filter { it.isNotEmpty() })
        // the picture is the window drawn: the toolbar in the primary colour
        val bitmap = png.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // At xhdpi the 360dp-wide screen is 720 px, so x 360 is its middle, and y 20 is 10dp from
        // the top.
        assertEquals(0xFF009AE0.toInt(), bitmap.getPixel(360, 20))
    }
}
