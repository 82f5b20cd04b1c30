package co.valmera.app.ui.common.utils.listener

/**
 * The buttons of a dialog that asks for a text, with the text entered.
 */
interface DialogInputListener {
    fun onCancel(text: String)

    fun onSubmit(text: String)
}
