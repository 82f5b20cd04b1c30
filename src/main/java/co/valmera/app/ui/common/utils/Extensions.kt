package co.valmera.app.ui.common.utils

import co.valmera.app.utils.Constants

/** An id the API hands out: greater than zero. */
fun Int.isValid(): Boolean = this > 0

fun Int.isInvalid(): Boolean = !isValid()

/** A 0/1 flag (Constants.ConfigFlag) as a Boolean; null is false. */
fun Int?.toBoolean(): Boolean = this == Constants.ConfigFlag.YES.value

fun Int?.isFalse(): Boolean = !toBoolean()
