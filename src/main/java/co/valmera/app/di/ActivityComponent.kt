/*
 * Fills each screen's presenter (and a few other fields) by hand. Each presenter is built on the
 * application's DataManager. One inject overload exists per screen type, and overload resolution
 * picks the right one from the screen's static type. Screens whose view models come from the
 * factory have empty overloads, so they can still call inject uniformly.
 */
package co.valmera.app.di

import android.app.Activity
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.CouponHelpView
import co.valmera.app.ui.common.helper.picker.DatePickerFragment
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.ui.common.offline.download.MvpPresenter
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.profile.parent.AddEditParentPresenter
import co.valmera.app.ui.common.profile.parent.AddEditParentView
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewFragment
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity
import co.valmera.app.ui.student.tests.performance.BasePresenter
import co.valmera.app.ui.student.tests.performance.StudentTestView
import co.valmera.app.ui.tutor.coupon.discounttype.CouponCreateDiscountTypePresenter
import co.valmera.app.ui.tutor.coupon.discounttype.CouponCreateView
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponPresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.app.ui.tutor.coupons.presenter.Presenter
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeView
import co.valmera.app.ui.tutor.smsrecharge.Presenter as SmsRechargePresenter

/**
 * Hand-written injector (no Dagger): each inject sets the screen's @Inject fields.
 */
class ActivityComponent(activity: Activity) {

    /**
     * The cast requires the app's Application class to be ValmeraApplication; any other class
     * throws at construction.
     */
    private val application = activity.application as ValmeraApplication

    /**
     * Read once when the component is built, so every presenter this component creates shares that
     * same dataManager instance.
     */
    private val dataManager = application.dataManager

    fun inject(screen: CouponHelp) {
        // Each call builds a new presenter, so injecting the same screen twice replaces its
        // earlier presenter.
        screen.presenter = Presenter<CouponHelpView>(dataManager)
    }

    fun inject(screen: AddEditParentActivity) {
        screen.presenter = AddEditParentPresenter<AddEditParentView>(dataManager)
    }

    /** The home has no @Inject fields: its view model comes from the factory. */
    fun inject(screen: StudentHomeActivity) {}

    /** The screen has no @Inject fields; its view model comes from viewModelFactory. */
    fun inject(screen: CourseListLiveActivity) {
    }

    fun inject(screen: SmsRechargeActivity) {
        screen.presenter = SmsRechargePresenter<SmsRechargeView>(dataManager)
    }

    fun inject(screen: StudentTestPerformanceActivity) {
        screen.presenter = BasePresenter<StudentTestView>(dataManager)
        // The DataManager itself is handed over as the session, so its type must satisfy the
        // userSession field's type.
        screen.userSession = dataManager
    }

    fun inject(screen: CouponCreateDiscountType) {
        screen.presenter = CouponCreateDiscountTypePresenter<CouponCreateView>(dataManager)
        // A new picker fragment on each inject, alongside the presenter.
        screen.datePickerDialogFragment = DatePickerFragment()
    }

    fun inject(screen: CreateCoupon) {
        screen.presenter = CouponPresenter<CouponView>(dataManager)
    }

    fun inject(screen: OfflineDownloadActivity) {
        // The only presenter here that also gets the offline course store, read from the
        // application when inject is called.
        screen.presenter = MvpPresenter(dataManager, application.getOfflineCourseStore())
    }

    /** It has no @Inject field: its view model comes from viewModelFactory. */
    fun inject(screen: StoreCommonWebViewFragment) {}
}
