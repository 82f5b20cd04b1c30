package co.valmera.app.utils.rx

/** The player has started: a loader shown for it may go. */
class HideLoaderEvent

/** A screen was viewed (for analytics). */
class ScreenViewEvent
