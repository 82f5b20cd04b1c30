package co.valmera.app.data.model.leaderboard

import android.graphics.Bitmap

/** An image and the message that goes with it. */
class WhatsAppSharingContent(val bitmap: Bitmap, val shareMessage: String)
