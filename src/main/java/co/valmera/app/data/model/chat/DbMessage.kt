package co.valmera.app.data.model.chat

/**
 * A chat message waiting to be shown when the chats tab opens.
 */
class DbMessage
