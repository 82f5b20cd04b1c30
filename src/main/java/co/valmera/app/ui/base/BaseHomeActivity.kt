package co.valmera.app.ui.base

import android.content.Context
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.common.utils.adapter.ViewPagerAdapter
import co.valmera.app.utils.DeeplinkHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Base of the home screens: the tab pager's adapter, the notification the home was opened for, and
 * the socket's events, which reach onSocketEvent through the app's event bus (the chat socket is a
 * stand-in: a GlobalSocketEvent posted on the bus does its part).
 */
abstract class BaseHomeActivity : BaseActivity() {

    private val pages by lazy { ViewPagerAdapter(supportFragmentManager) }
    private var socketEvents: Disposable? = null

    abstract fun getViewBinding(): Any

    abstract fun getHomeViewModel(): ViewModel

    /** Reads what the intent's notification asks for. */
    abstract fun handleNotificationIntent()

    open fun onSocketEvent(gse: GlobalSocketEvent) {}

    /** Handles the intent's notification and starts taking socket events. */
    fun initBaseViews() {
        handleNotificationIntent()
        socketEvents = (application as ValmeraApplication).getEventBus().toObservable()
            .ofType(GlobalSocketEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onSocketEvent(it) }
    }

    fun getActivityContext(): Context = this

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    fun getPagerAdapter(): ViewPagerAdapter = pages

    /** The shown tab may have other options. */
    fun refreshCurrentFragment() = invalidateOptionsMenu()

    /** Chat notifications are not rebuilt here, so there is nothing to clear. */
    fun handleChatIconClick() {}

    fun handleBackPress() = finish()

    fun openOfflinePayment() {
        DeeplinkHelper.openDeeplink(this, DeeplinkModel().apply { screen = "UTIL_PAYMENTS_V2" })
    }

    /** The position of the screen's tab, -1 when there is none. */
    fun getTabIndex(screen: String, tabs: ArrayList<BottomTabs>): Int? = tabs.indexOfFirst { it.screen == screen }

    override fun onDestroy() {
        socketEvents?.dispose()
        super.onDestroy()
    }
}
