package co.valmera.app.di

import android.app.Activity
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.CouponHelpView
import co.valmera.app.ui.common.offline.download.MvpPresenter
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.profile.parent.AddEditParentPresenter
import co.valmera.app.ui.common.profile.parent.AddEditParentView
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewFragment
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.coupons.presenter.Presenter

/**
 * Hand-written injector (no Dagger): each inject sets the screen's @Inject fields.
 */
class ActivityComponent(activity: Activity) {

    private val dataManager = (activity.application as ValmeraApplication).dataManager

    private val application = activity.application as ValmeraApplication

    fun inject(screen: CouponHelp) {
        screen.presenter = Presenter<CouponHelpView>(dataManager)
    }

    fun inject(screen: AddEditParentActivity) {
        screen.presenter = AddEditParentPresenter<AddEditParentView>(dataManager)
    }

    fun inject(screen: OfflineDownloadActivity) {
        screen.presenter = MvpPresenter(dataManager, application.getOfflineCourseStore())
    }

    /** It has no @Inject field: its view model comes from viewModelFactory. */
    fun inject(screen: StoreCommonWebViewFragment) {}
}
