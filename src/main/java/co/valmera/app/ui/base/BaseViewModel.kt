package co.valmera.app.ui.base

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * The one base of the screens' view models: their requests, made as BaseMvpPresenter makes them,
 * end when the view model is cleared.
 */
abstract class BaseViewModel : ViewModel() {

    protected val disposables = CompositeDisposable()

    protected fun <T : Any> call(request: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        disposables.addApiCall(request, onSuccess, onError)

    override fun onCleared() = disposables.clear()
}
