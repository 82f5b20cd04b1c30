package co.valmera.app.ui.tutor.coupons.presenter

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseMvpPresenter
import co.valmera.app.ui.base.MvpView

/**
 * Presenter of the coupon screens that only show information.
 */
class Presenter<V : MvpView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager)
