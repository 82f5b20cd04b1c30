package co.valmera.app.utils

/**
 * A request for runtime permissions (BaseFragment.requestPermissions); isGranted holds the
 * user's answer when it comes back.
 */
sealed class PermissionEvent(val requestCode: Int, val permissions: List<String>) {

    var isGranted = false

    /** Asked for the page of a web view. */
    class WebViewPermission(requestCode: Int, permissions: List<String>) : PermissionEvent(requestCode, permissions)
}
