package co.valmera.app.utils

object AppUtils {

    @JvmStatic
    fun logException(e: Exception) = FileUtils.logException(e)

    /** The permissions a PermissionEvent asks for. */
    @JvmStatic
    fun getPermissionEnumsList(vararg permissions: String): List<String> = permissions.toList()
}
