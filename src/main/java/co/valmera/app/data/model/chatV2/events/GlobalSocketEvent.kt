package co.valmera.app.data.model.chatV2.events

/**
 * An event of the real-time socket: what it is about (e.g. "chat") and its type (e.g. "message").
 * The chat socket is a stand-in here: posting this on the app's event bus does the socket's part.
 */
class GlobalSocketEvent(private val context: String?, private val type: String?) {
    fun getContext(): String? = context

    fun getType(): String? = type
}
