package co.valmera.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.valmera.app.testing.TestApi
import co.valmera.app.utils.Constants
import co.valmera.stubs.api.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The start of the program (the host's part, nothing more): run as
 * `mvn -B test -Dtest=AppStart [-Dscreen=<activity class>] [-Duser=student|tutor|parent]`. It starts
 * the API replacement on a loopback port, points the app's setting at it and stores the seed's
 * user of that type as signed in (as the login would have), launches the activity that the
 * manifest marks MAIN/LAUNCHER, or the one named by -Dscreen, lets it load, prints the texts on
 * screen and writes a PNG of the window to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val server = ApiServer(0)
        val user = System.getProperty("user")?.takeIf { it.isNotBlank() } ?: "student"
        TestApi.signIn(server, Constants.UserType.valueOf(user.uppercase()))
        println("API replacement at ${server.baseUrl}, signed in as the seed's $user")
        val (texts, png) = launch(System.getProperty("screen")?.takeIf { it.isNotBlank() })
        texts.forEach { println(it) }
        println("screen written to $png")
        server.stop()
    }

    companion object {
        /** Launches the screen, returns the texts it shows and the PNG written of it. */
        fun launch(screen: String?): Pair<List<String>, File> {
            val context = RuntimeEnvironment.getApplication()
            val intent = if (screen != null) {
                Intent(context, Class.forName(screen))
            } else {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName).also {
                    val info = context.packageManager.queryIntentActivities(it, 0).first().activityInfo
                    it.setClassName(info.packageName, info.name)
                }
            }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }

            val decor = activity.window.decorView
            val w = 720
            val h = 1280
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, w, h)
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val png = File("target/screens/${activityClass.simpleName}.png")
            png.absoluteFile.parentFile.mkdirs()
            // through memory: native graphics cannot write to a FileOutputStream's descriptor here
            png.writeBytes(ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
            return texts(decor) to png
        }

        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
