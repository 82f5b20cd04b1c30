package co.valmera.app.ui.base

/**
 * The one base of the screens' presenters: holds the attached view.
 */
open class BaseMvpPresenter<V : MvpView> {

    var view: V? = null
        private set

    open fun onAttach(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }
}
