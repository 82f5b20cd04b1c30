package co.valmera.app.ui.base

/**
 * What every screen offers its presenter; BaseActivity implements it.
 */
interface MvpView {
    fun showLoading()
    fun hideLoading()
    fun showError(message: String?)
}
