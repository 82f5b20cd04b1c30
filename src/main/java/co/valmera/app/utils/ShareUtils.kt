package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import java.io.File

/**
 * Shares an image with a message: through the share sheet, or straight to WhatsApp.
 */
class ShareUtils {

    fun shareImage(bitmap: Bitmap, context: Context, message: String) {
        context.startActivity(Intent.createChooser(imageIntent(bitmap, context, message), null))
    }

    fun shareOnWhatsApp(context: Context, content: WhatsAppSharingContent) {
        context.startActivity(imageIntent(content.bitmap, context, content.shareMessage).setPackage("com.whatsapp"))
    }

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** The image is written to the cache and handed over through the app's FileProvider. */
    private fun imageIntent(bitmap: Bitmap, context: Context, message: String): Intent {
        val file = File(context.cacheDir, "shared/share.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
            .putExtra(Intent.EXTRA_TEXT, message)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    companion object {
        @JvmField
        val instance = ShareUtils()
    }
}
