/*
 * newInstance puts the title, button labels, hint, cancelable flag and starting value into the
 * arguments, and onCreateDialog builds an AlertDialog with an EditText from them. The button
 * listeners set in onShowListener replace the default click handling, so a tap never closes the
 * dialog by itself and only hands the current text to the listener. setInputText works only after
 * onCreateDialog has stored the EditText.
 */
package co.valmera.app.ui.common.utils.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import co.valmera.app.ui.common.utils.listener.DialogInputListener

/**
 * Asks for a batch code. Its buttons only tell the listener, which decides when it closes.
 */
class BatchCodeDialog : DialogFragment() {

    private var listener: DialogInputListener? = null
    private var input: EditText? = null

    fun setListener(listener: DialogInputListener) {
        this.listener = listener
    }

    fun setInputText(text: String) {
        // Before onCreateDialog has run, input is null and the text is dropped; the starting text
        // comes from the "value" argument.
        input?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // When this is false, back presses and outside taps do not close the dialog.
        isCancelable = args.getBoolean("cancelable")
        val editText = EditText(requireContext()).apply {
            // The id lets the framework save and restore the typed text along with the dialog's
            // view state.
            id = android.R.id.edit
            hint = args.getString("hint")
            setText(args.getString("value"))
        }
        input = editText
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setView(editText)
            .setNegativeButton(args.getString("negative"), null)
            .setPositiveButton(args.getString("positive"), null)
            .create()
        // getButton returns the buttons only once the dialog is shown; setting their click
        // listeners here replaces the builder's default handler, which would dismiss the dialog.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { listener?.onCancel(editText.text.toString()) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.onSubmit(editText.text.toString()) }
        }
        return dialog
    }

    companion object {
        const val TAG = "BatchCodeDialog"

        fun newInstance(title: String, negative: String, positive: String, hint: String, cancelable: Boolean,
                        value: String?) = BatchCodeDialog().apply {
            arguments = bundleOf("title" to title, "negative" to negative, "positive" to positive, "hint" to hint,
                "cancelable" to cancelable, "value" to value)
        }
    }
}
