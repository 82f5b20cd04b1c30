package co.valmera.app.ui.common.home

/**
 * What the chat screens ask of the home.
 */
interface ChatSupportListener {
    fun isChatsTabSelected(): Boolean
}
