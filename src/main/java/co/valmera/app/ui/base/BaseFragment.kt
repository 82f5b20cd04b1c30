package co.valmera.app.ui.base

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.di.ActivityComponent
import co.valmera.app.utils.PermissionEvent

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

    fun requireApplicationCompat(): Application = requireActivity().application

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    private var permissionEvent: PermissionEvent? = null

    /** Asks the user for the event's permissions; onPermissionResult gets the event with the answer. */
    fun requestPermissions(event: PermissionEvent) {
        permissionEvent = event
        requestPermissions(event.permissions.toTypedArray(), event.requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val event = permissionEvent?.takeIf { it.requestCode == requestCode } ?: return
        permissionEvent = null
        event.isGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        onPermissionResult(event)
    }

    open fun onPermissionResult(permissionUseCase: PermissionEvent) {}
}
