package co.valmera.app

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import co.valmera.app.data.DataManager
import co.valmera.app.di.ViewModelFactory
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.ui.common.offline.store.RenderersFactory
import co.valmera.app.utils.Constants
import co.valmera.app.utils.rx.RxBus

/**
 * The manifest's application: owns what the screens share.
 */
class ValmeraApplication : Application() {

    val dataManager: DataManager by lazy { DataManager(this) }

    val viewModelFactory: ViewModelFactory by lazy { ViewModelFactory(dataManager, courseStore) }

    private val bus = RxBus()

    fun getRxBus(): RxBus = bus

    /** The same bus as getRxBus. */
    fun getEventBus(): RxBus = bus

    /** The student home opens the category screen, when the API asks for it, once per process. */
    var showCategoryOnLaunch = true

    /** Likewise the feedback screen. */
    var showFeedbackOnLaunch = true

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /** The running application, for code that has no context at hand. */
        lateinit var instance: ValmeraApplication
            private set
    }

    private val courseStore by lazy { OfflineCourseStore(this) }

    fun getOfflineCourseStore(): OfflineCourseStore = courseStore

    /** Bytes of the files the offline course store holds. */
    fun getDownloadedContentSize(): Long = courseStore.getDownloadedSize()

    /**
     * WorkManager, started by the app itself: no manifest merger runs, so its own initializer
     * never does. Made for this application object, and set as the one WorkManager.getInstance gives.
     */
    val workManager: WorkManager by lazy {
        val configuration = Configuration.Builder().build()
        WorkManagerImpl(this, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)).also { WorkManagerImpl.setDelegate(it) }
    }

    /** The player's set-up (a stand-in for ExoPlayer's, see RenderersFactory). */
    fun buildRenderersFactory(preferExtensionRenderer: Boolean) = RenderersFactory()

    private var securedDownloads = Constants.ConfigFlag.NO.value
    private var playerMode = 0

    /** Constants.ConfigFlag of the content about to play: YES keeps its player out of screenshots. */
    fun setSecuredDownloads(value: Int) {
        securedDownloads = value
    }

    fun isSecuredDownloads() = securedDownloads == Constants.ConfigFlag.YES.value

    /** Which player plays: 1 the online player, 2 the store's. */
    fun setPlayerMode(mode: Int) {
        playerMode = mode
    }
}
