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

    protected fun <T : Any> call(request: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        disposables.addApiCall(request, onSuccess, onError)

    /** As call, with the loading shown until the answer comes; by default an error's message is shown. */
    protected fun <T : Any> load(
        request: Single<T>, onError: (Throwable) -> Unit = { view?.showError(it.message) }, onSuccess: (T) -> Unit
    ) {
        view?.showLoading()
        call(request, {
            view?.hideLoading()
            onSuccess(it)
        }, {
            view?.hideLoading()
            onError(it)
        })
    }
}

/** Runs the request off the main thread and answers on it; HTTP errors become ApiErrorException. */
fun <T : Any> CompositeDisposable.addApiCall(request: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
    add(request
        .onErrorResumeNext { error: Throwable -> Single.error(ApiErrorException.from(error)) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onSuccess, onError))
}
