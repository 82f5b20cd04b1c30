package co.valmera.app

import android.app.Application
import co.valmera.app.data.DataManager
import co.valmera.app.di.ViewModelFactory
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.utils.rx.RxBus

/**
 * The manifest's application: owns what the screens share.
 */
class ValmeraApplication : Application() {

    val dataManager: DataManager by lazy { DataManager(this) }

    val viewModelFactory: ViewModelFactory by lazy { ViewModelFactory(dataManager) }

    private val bus = RxBus()

    fun getRxBus(): RxBus = bus

    /** The same bus as getRxBus. */
    fun getEventBus(): RxBus = bus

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
}
