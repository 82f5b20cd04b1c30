package co.valmera.app.utils.events

import co.valmera.app.utils.Constants

/**
 * Sent on the app's event bus to tell playing media what to do, e.g. pause when its screen leaves.
 */
class PlayerActionEvent(val action: Constants.PlayerAction, val extra: Any?)

/** Sent on the app's event bus when a payment has come back, paid or not. */
class PaymentResultEvent
