package co.valmera.app.ui.base

import co.valmera.app.data.DataManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The one base of the screens' presenters: the attached view, the DataManager and the
 * subscriptions, which end when the view detaches.
 */
open class BaseMvpPresenter<V : MvpView>(private val dataManager: DataManager) {

    var view: V? = null
        private set

    protected val disposables = CompositeDisposable()

    open fun onAttach(view: V) {
        this.view = view
    }

    open fun detachView() {
        disposables.clear()
        view = null
    }

    fun getDataManager(): DataManager = dataManager

    /** Runs the request off the main thread and answers on it; HTTP errors become ApiErrorException. */
    protected fun <T : Any> call(request: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(request
            .onErrorResumeNext { error: Throwable -> Single.error(ApiErrorException.from(error)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError))
    }
}
