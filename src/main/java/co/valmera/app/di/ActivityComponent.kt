package co.valmera.app.di

import co.valmera.app.ui.base.CouponHelpView
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.coupons.presenter.Presenter

/**
 * Hand-written injector (no Dagger): each inject sets the screen's @Inject fields.
 */
class ActivityComponent {

    fun inject(screen: CouponHelp) {
        screen.presenter = Presenter<CouponHelpView>()
    }
}
