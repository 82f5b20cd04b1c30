/*
 * Stand-in for the video player: ExoPlayer (whose RenderersFactory buildRenderersFactory is named
 * after) is not served here, so the player plays on the framework's VideoView, and
 * RenderersFactory is the smallest own type the player takes.
 */
package co.valmera.app.ui.common.offline.store

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.utils.rx.HideLoaderEvent

/** What ValmeraApplication.buildRenderersFactory gives the player; the VideoView needs nothing of it. */
class RenderersFactory

/** The player: a dialog playing uri on a VideoView; closing it reaches the store's dismiss listener. */
class PlayerDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = requireActivity().application as ValmeraApplication
        dialog?.setTitle(requireArguments().getString("name"))
        if (app.isSecuredDownloads()) dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        return VideoView(requireContext()).apply {
            setVideoURI(requireArguments().getParcelable("uri"))
            setOnPreparedListener {
                start()
                app.getRxBus().send(HideLoaderEvent())
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity?.application as? ValmeraApplication)?.getOfflineCourseStore()?.onPlayerDismissed()
    }

    companion object {
        fun newInstance(name: String?, uri: Uri) = PlayerDialog().apply {
            arguments = Bundle().apply {
                putString("name", name)
                putParcelable("uri", uri)
            }
        }
    }
}
