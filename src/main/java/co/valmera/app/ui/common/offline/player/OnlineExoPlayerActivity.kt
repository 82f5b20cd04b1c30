/*
 * Plays the intent's url in a VideoView that starts once prepared; with sampling on it closes
 * itself after the set seconds. Every finish returns RESULT_OK with the content id, the playback
 * position and the mode.
 */
package co.valmera.app.ui.common.offline.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity

/**
 * The online player, a stand-in: ExoPlayer is not served here, so it streams the content's url on
 * the framework's VideoView; a sample stops after its seconds. Its result gives the content's id
 * and the position reached.
 */
class OnlineExoPlayerActivity : BaseActivity() {

    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoView = VideoView(this)
        setContentView(videoView)
        title = intent.getStringExtra("PARAM_NAME")
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("PARAM_URL")))
        videoView.setOnPreparedListener { videoView.start() }
        if (intent.getBooleanExtra("PARAM_SAMPLING_ENABLED", false)) {
            // Seconds become milliseconds as a Long: 30 gives 30000; a zero duration closes the
            // screen almost at once.
            videoView.postDelayed({ finish() }, intent.getIntExtra("PARAM_SAMPLING_DURATION", 0) * 1000L)
        }
    }

    /**
     * Runs on each way out, back press or sampling timeout, so the caller always gets a result.
     */
    override fun finish() {
        // Position is VideoView's currentPosition in milliseconds; a missing mode falls back to 1.
        setResult(Activity.RESULT_OK, Intent().putExtra("contentId", intent.getIntExtra("PARAM_CONTENT_ID", 0))
            .putExtra("position", videoView.currentPosition).putExtra("mode", intent.getIntExtra("PARAM_MODE", 1)))
        super.finish()
    }

    companion object {
        /**
         * A null samplingDuration is stored as 0.
         */
        fun createIntent(context: Context, content: ContentBaseModel, mode: Int, samplingEnabled: Boolean, samplingDuration: Int?) =
            Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT_ID", content.id)
                .putExtra("PARAM_NAME", content.name)
                .putExtra("PARAM_URL", content.url)
                .putExtra("PARAM_MODE", mode)
                .putExtra("PARAM_SAMPLING_ENABLED", samplingEnabled)
                .putExtra("PARAM_SAMPLING_DURATION", samplingDuration ?: 0)
    }
}
