package co.valmera.app.testing

import androidx.core.content.FileProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.User
import co.valmera.app.utils.Constants
import co.valmera.stubs.api.ApiServer
import com.google.gson.Gson
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the API replacement on a free loopback port, points the app's setting at it and stores
 * the signed-in session of the seed's first user of the given type, as the login would have.
 */
class TestApi(private val userType: Constants.UserType = Constants.UserType.TUTOR) : ExternalResource() {

    lateinit var server: ApiServer

    override fun before() {
        // Each test has a new app data folder, but FileProvider keeps the folders of the first test
        // that used it in a static cache; start from an empty one, as a new process would.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        server = ApiServer(0)
        signIn(server, userType)
    }

    override fun after() {
        server.stop()
    }

    companion object {
        fun signIn(server: ApiServer, userType: Constants.UserType) {
            val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
            val gson = Gson()
            dataManager.setApiBaseUrl(server.baseUrl)
            val user = server.list("users").map { it.asJsonObject }.first { it["type"].asInt == userType.value }
            dataManager.setUser(gson.fromJson(user, User::class.java))
            val org = server.require("organizations", "id", user["orgId"].asInt)
            dataManager.setOrgDetails(gson.fromJson(org, OrganizationDetails::class.java))
            // a login also starts the offline session: its length, checked from now
            dataManager.setOfflineSessionDuration(org["offlineSessionDuration"].asLong)
            dataManager.setLastSessionCheckTime(System.currentTimeMillis())
        }
    }
}

/** Runs the main looper until the condition holds (network answers arrive on it); fails after 5 s. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in 5 s" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    ShadowLooper.idleMainLooper()
}
