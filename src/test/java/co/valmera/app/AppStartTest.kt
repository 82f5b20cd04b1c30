package co.valmera.app

import android.graphics.BitmapFactory
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun startOpensTheNamedScreenAndWritesItsPicture() {
        val (texts, png) = AppStart.launch(CouponHelp::class.java.name)
        assertEquals("Information", texts.first())
        for (step in listOf("Step 1", "Step 2", "Step 3", "Step 4")) assertTrue(texts.any { it.startsWith(step) })
        val bitmap = png.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(720, bitmap.width)
        // the toolbar is drawn in the primary colour
        assertEquals(0xFF009AE0.toInt(), bitmap.getPixel(360, 20))
    }
}
