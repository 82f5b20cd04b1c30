/*
 * Builds its layout in code, with the share message and a Share button. Tapping Share tracks an
 * analytics event, opens the system chooser with a text/plain ACTION_SEND carrying the message,
 * and dismisses the sheet. The constructor is private, so newInstance is the way to create one.
 */
package co.valmera.app.ui.common.sharing.dialog

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.analytics.tracker.events.AnalyticsTracker
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.sharing.AppSharingListener
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Offers the app's share message; Share hands it to the system's share sheet.
 */
class AppSharingBottomSheet private constructor(context: Context, data: AppSharingData) : BottomSheetDialog(context) {

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is given in pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = data.shareMessage })
            addView(Button(context).apply {
                setText(R.string.share)
                setOnClickListener {
                    // When the data has no analytics event data, the event is named "app_share"
                    // and has an empty property map.
                    AnalyticsTracker.trackEvent(data.analyticsEventData?.name ?: "app_share",
                        data.analyticsEventData?.properties ?: HashMap(), context)
                    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, data.shareMessage), null))
                    dismiss()
                }
            })
        })
    }

    companion object {
        fun newInstance(context: Context, data: AppSharingData, listener: AppSharingListener) =
            AppSharingBottomSheet(context, data)
    }
}
