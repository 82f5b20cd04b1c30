package co.valmera.app.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.di.ActivityComponent

/**
 * Base of the app's fragments: the host screen's injector and helpers; setUp runs once the view
 * exists.
 */
abstract class BaseFragment : Fragment() {

    private var dataLoaded = false

    private val baseActivity get() = requireActivity() as BaseActivity

    fun getActivityComponent(): ActivityComponent = baseActivity.getActivityComponent()

    val viewModelFactory: ViewModelProvider.Factory get() = baseActivity.viewModelFactory

    fun showLoading() = baseActivity.showLoading()

    fun hideLoading() = baseActivity.hideLoading()

    protected abstract fun setUp(view: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp(view)
    }

    /** Loads the fragment's data once; the home screen calls it when the tab shows. */
    open fun loadData() {
        dataLoaded = true
    }

    fun isDataLoaded(): Boolean = dataLoaded
}
