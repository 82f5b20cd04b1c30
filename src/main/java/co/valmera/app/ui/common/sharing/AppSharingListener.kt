package co.valmera.app.ui.common.sharing

import co.valmera.app.utils.PermissionStatus

/**
 * What sharing the app asks of its host screen.
 */
interface AppSharingListener {
    fun requestPermissions(vararg permissions: String): Array<PermissionStatus>
}
