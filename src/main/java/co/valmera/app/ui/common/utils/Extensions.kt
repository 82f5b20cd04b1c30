package co.valmera.app.ui.common.utils

import android.view.View
import co.valmera.app.utils.Constants

/** An id the API hands out: greater than zero. */
fun Int.isValid(): Boolean = this > 0

fun Int.isInvalid(): Boolean = !isValid()

/** A 0/1 flag (Constants.ConfigFlag) as a Boolean; null is false. */
fun Int?.toBoolean(): Boolean = this == Constants.ConfigFlag.YES.value

fun Int?.isFalse(): Boolean = !toBoolean()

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
