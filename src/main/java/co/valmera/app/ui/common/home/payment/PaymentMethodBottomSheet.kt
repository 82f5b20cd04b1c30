/*
 * Builds its rows in code, one per gateway method; tapping a row closes the sheet and hands that
 * method to the listener.
 */
package co.valmera.app.ui.common.home.payment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.ui.common.home.CourseSupportListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lets the student pick how to pay; cancelling it tells the listener the checkout was dropped.
 */
class PaymentMethodBottomSheet(
    private val listener: CourseSupportListener,
    private val methods: List<GatewayMethodModel>?
) : BottomSheetDialogFragment() {

    /**
     * A null or empty methods list yields an empty sheet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            methods?.forEach { method ->
                addView(TextView(context).apply {
                    // Shows the method code with the gateway code in parentheses, e.g. "CARD (X)".
                    text = "${method.methodCode} (${method.gatewayCode})"
                    // Padding values are raw pixels, not dp.
                    setPadding(48, 36, 48, 36)
                    setOnClickListener {
                        // dismiss() does not fire onCancel, so a picked method never also reports
                        // a dropped checkout.
                        dismiss()
                        listener.onGatewayMethodSelected(method)
                    }
                })
            }
        }

    /**
     * Runs on back press or an outside tap, not on dismiss().
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onDismissCheckout()
    }
}
