package co.valmera.app.ui.common.utils

import android.view.View
import co.valmera.app.utils.Constants

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun String?.isNotNullAndNotEmpty(): Boolean = !isNullOrEmpty()

/** Constants.ConfigFlag.YES */
fun Int?.isTrue(): Boolean = this == Constants.ConfigFlag.YES.value

fun Boolean?.orFalse(): Boolean = this ?: false
