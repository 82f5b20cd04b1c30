/*
 * Robolectric tests for StudentHomeActivity, run against the TestApi server as a student user.
 * They cover the bottom tabs and pager, notification and batch-code intents, joining a batch, the
 * sticky card, checkout and payment, and home settings. build() sets up the activity and then
 * waits until its bottom tabs list has loaded, because tabs arrive asynchronously and most
 * assertions depend on them. Helpers pop started intents, read snackbars and dialogs, and collect
 * event bus traffic, so several tests start collecting before acting and then compare the ordered
 * events.
 */
package co.valmera.app.ui.student.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import co.valmera.app.AppStart
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.common.EmptyFragment
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.home.GrowFragment
import co.valmera.app.ui.common.home.payment.PaymentMethodBottomSheet
import co.valmera.app.ui.common.sharing.dialog.AppSharingBottomSheet
import co.valmera.app.ui.common.storefront.StorefrontFragment
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.dialog.BatchCodeDialog
import co.valmera.app.ui.student.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.home.batches.BatchesFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.utils.Constants
import co.valmera.app.utils.Constants.PlayerAction.PLAYER_ACTION_PAUSE
import co.valmera.app.utils.Constants.PlayerAction.PLAYER_ACTION_RESUME
import co.valmera.app.utils.Constants.PlayerAction.PLAYER_ACTION_STOP
import co.valmera.app.utils.events.PaymentResultEvent
import co.valmera.app.utils.events.PlayerActionEvent
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StudentHomeActivityTest {

    @get:Rule
    val api = TestApi(Constants.UserType.STUDENT)

    private val URL = "PARAM_ARG_URL"

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ValmeraApplication

    /**
     * The extras lambda runs on the launch intent before setup(). waitFor then blocks until
     * getBottomTabsList() is non-null.
     */
    private fun build(extras: Intent.() -> Unit = {}): ActivityController<StudentHomeActivity> =
        Robolectric.buildActivity(StudentHomeActivity::class.java,
            Intent(app, StudentHomeActivity::class.java).apply(extras)).setup()
            .also { c -> waitFor { c.get().getBottomTabsList() != null } }

    private fun launch(extras: Intent.() -> Unit = {}) = build(extras).get()

    /**
     * Subscribes to the app's event bus and collects every event it passes from then on. The
     * subscription is not disposed.
     */
    private fun busEvents() = ArrayList<Any>().also { events -> app.getEventBus().toObservable().subscribe { events.add(it) } }

    /**
     * Advances the main looper clock by a second, so delayed tasks within that time also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pops the next started activity, so a second call returns the following one or null.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    /**
     * Null while no snackbar is shown.
     */
    private fun Activity.snackbar() = window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    /**
     * The batch code dialog fragment's dialog, or null when the fragment is not added.
     */
    private fun StudentHomeActivity.batchDialog() =
        (supportFragmentManager.findFragmentByTag(BatchCodeDialog.TAG) as BatchCodeDialog?)?.dialog as AlertDialog?

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startOpensTheHomeWithTheFirstFiveTabs() {
        // AppStart.launch returns the visible texts first. The first five tabs and the sticky
        // card's title and button appear, but the sixth tab's "Profile" does not.
        val texts = AppStart.launch(null).first
        assertTrue(texts.containsAll(listOf("Home", "Batches", "Store", "Chats", "Reports", "Physics Crash Course", "Buy now")))
        assertFalse(texts.contains("Profile"))
    }

    @Test
    fun tabsMoveThePagerPauseThePlayerAndBadgeChats() {
        // The fifth tab is given screen SCREEN_LIBRARY and marked new, so its page becomes
        // EmptyFragment and its button, titled "Reports", gains the "NEW" label alongside "Store".
        api.server.list("bottomTabs")[4].asJsonObject.addProperty("screen", "SCREEN_LIBRARY")
        api.server.list("bottomTabs")[4].asJsonObject.addProperty("isNew", 1)
        val controller = build()
        val activity = controller.get()
        val adapter = activity.getPagerAdapter()
        assertEquals(listOf(GrowFragment::class, BatchesFragment::class, StorefrontFragment::class, ChatsListFragment::class,
            EmptyFragment::class), (0 until adapter.count).map { adapter.getItem(it)::class })
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_view)
        val items = nav.getChildAt(0) as BottomNavigationMenuView
        // the "new" badge sits on the tab that is new
        assertEquals(listOf("Store", "Reports"), (0 until items.childCount).map { items.getChildAt(it) as BottomNavigationItemView }
            .filter { item -> (0 until item.childCount).any { (item.getChildAt(it) as? TextView)?.text == "NEW" } }
            .map { it.itemData?.title })

        val pager = activity.findViewById<ViewPager>(R.id.view_pager_home)
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        val events = busEvents()
        // Moving to Batches pages to index 1, sends one pause to the player and shows the FAB.
        nav.selectedItemId = Constants.Screen.BATCHES.value
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(PLAYER_ACTION_PAUSE), events.map { (it as PlayerActionEvent).action })
        assertTrue(fab.isOrWillBeShown)

        // A chat socket message badges Chats only while another tab is shown. Selecting Chats
        // clears the badge, and later messages do not restore it.
        app.getEventBus().send(GlobalSocketEvent("chat", "message"))
        idle()
        assertTrue(nav.getBadge(Constants.Screen.CHATS.value)!!.isVisible)
        nav.selectedItemId = Constants.Screen.CHATS.value
        idle()
        assertEquals(3, pager.currentItem)
        assertFalse(nav.getBadge(Constants.Screen.CHATS.value)!!.isVisible)
        assertTrue(fab.isOrWillBeHidden)
        app.getEventBus().send(GlobalSocketEvent("chat", "message"))
        idle()
        assertFalse(nav.getBadge(Constants.Screen.CHATS.value)!!.isVisible)

        // with the add-batch flag, in the settings where the login stores it, the batches tab hides the button
        app.getSharedPreferences("valmera_settings", Context.MODE_PRIVATE).edit()
            .putInt("add_batch_flag", Constants.ConfigFlag.YES.value).apply()
        nav.selectedItemId = Constants.Screen.BATCHES.value
        idle()
        assertTrue(fab.isOrWillBeHidden)

        events.clear()
        // Each lifecycle step sends one player action in order: pause, resume, pause again, then
        // stop.
        controller.pause().resume().pause().stop()
        assertEquals(listOf(PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_PAUSE, PLAYER_ACTION_STOP),
            events.map { (it as PlayerActionEvent).action })
    }

    @Test
    fun notificationsSelectTheTabOrSetTheBatchTarget() {
        // PARAM_TAB_NAME selects the tab by screen name, here SCREEN_CHATS, which is pager index
        // 3.
        val chats = launch { putExtra("PARAM_TAB_NAME", "SCREEN_CHATS") }
        idle()
        assertEquals(3, chats.findViewById<ViewPager>(R.id.view_pager_home).currentItem)

        // A TEST_MARKS notification sets the target screen and hands its batch code to the batches
        // page at index 1. BATCH_TIMING passes the code but leaves the target null.
        val marks = launch {
            putExtra("type", Constants.NotificationType.TEST_MARKS.value)
            putExtra("param_json_object", """{"batchCode":"phy101"}""")
        }
        assertEquals("BatchDetailsTestsFragment", marks.targetScreen)
        assertEquals("phy101", marks.getPagerAdapter().getItem(1).requireArguments().getString("PARAM_BATCH_CODE"))
        val timing = launch {
            putExtra("type", Constants.NotificationType.BATCH_TIMING.value)
            putExtra("param_json_object", """{"batchCode":"chem7"}""")
        }
        assertNull(timing.targetScreen)
        assertEquals("chem7", timing.getPagerAdapter().getItem(1).requireArguments().getString("PARAM_BATCH_CODE"))
    }

    @Test
    fun aBatchCodeOfTheIntentIsChecked() {
        // Each call launches on the batches tab with a different code, and each code gets a
        // different outcome from the server.
        fun open(code: String) = launch {
            putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
            putExtra("PARAM_BATCH_CODE", code)
        }
        // "phy101" opens BatchDetailsActivity on its OVERVIEW tab.
        val member = open("phy101")
        waitFor { shadowOf(member).peekNextStartedActivity() != null }
        val batch = member.next()
        assertEquals(BatchDetailsActivity::class.java.name, batch.component!!.className)
        assertEquals("phy101", batch.getStringExtra("PARAM_BATCH_CODE"))
        assertEquals("OVERVIEW", batch.getStringExtra("PARAM_BATCH_TAB_NAME"))

        // "chem7" sets the target screen to SCREEN_HOME and leaves the pager on index 0.
        val pending = open("chem7")
        waitFor { pending.targetScreen == "SCREEN_HOME" }
        idle()
        assertEquals(0, pending.findViewById<ViewPager>(R.id.view_pager_home).currentItem)

        // "nope" opens the batch code dialog with the code already filled in.
        val unknown = open("nope")
        waitFor { unknown.batchDialog() != null }
        assertEquals("nope", unknown.batchDialog()!!.findViewById<EditText>(android.R.id.edit)!!.text.toString())

        // "math9" shows the not-a-member snackbar.
        val refused = open("math9")
        waitFor { refused.snackbar() != null }
        assertEquals("You are not a member of this batch", refused.snackbar())
    }

    @Test
    fun joinsABatchWithTheLowerCasedCode() {
        // The OPEN_BATCH_REQUEST extra, even when empty, opens the batch code dialog at launch.
        val activity = launch { putExtra("OPEN_BATCH_REQUEST", "") }
        idle()
        val dialog = activity.batchDialog()!!
        // An empty code does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dialog.isShowing)
        // "MATH9" is lowercased, so user 101 lands in the requests of batch "math9" and the dialog
        // closes.
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText("MATH9")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val requests = api.server.require("batches", "batchCode", "math9")["requests"].asJsonArray
        waitFor { requests.contains(JsonPrimitive(101)) }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theStickyCardShowsAndIsDismissed() {
        val activity = launch()
        val card = activity.findViewById<View>(R.id.layout_sticky_card)
        // The card is loaded from the server, so the test waits for it to become visible.
        waitFor { card.visibility == View.VISIBLE }
        assertEquals("Physics Crash Course", activity.text(R.id.tv_title))
        assertEquals("10% off with SAVE10", activity.text(R.id.tv_emblem))
        assertEquals("Buy now", activity.text(R.id.tv_buy_now))
        // Tapping the card opens its course page URL in a web screen.
        card.performClick()
        assertEquals("https://store.valmera.co/courses/501", activity.next().getStringExtra(URL))

        // Closing shows a toast, hides the card and records user 101 in the card's dismissedBy
        // list on the server.
        activity.findViewById<View>(R.id.iv_close).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("You won't see this card again", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, card.visibility)
        assertTrue(api.server.require("stickyCards", "id", 1)["dismissedBy"].asJsonArray.contains(JsonPrimitive(101)))
    }

    @Test
    fun buyingTheCardPaysThroughThePaymentScreen() {
        val activity = launch()
        waitFor { activity.findViewById<View>(R.id.layout_sticky_card).visibility == View.VISIBLE }
        val events = busEvents()
        // Buy now creates an order and a redemption on the server. The redemption is set to
        // ORDERED, and the payment screen receives the order id, gateway key, course id,
        // redemption id and timeout as string extras.
        activity.findViewById<View>(R.id.tv_buy_now).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val pay = activity.next()
        assertEquals(CommonOnlinePayActivity::class.java.name, pay.component!!.className)
        assertEquals("ORD-1", pay.getStringExtra("PARAM_ID"))
        assertEquals("rzp_test_valmera", pay.getStringExtra("PARAM_GATEWAY_KEY"))
        assertEquals("501", pay.getStringExtra("PARAM_COURSE_ID"))
        assertEquals("RDM-1", pay.getStringExtra("PARAM_REDEMPTION_ID"))
        assertEquals("300", pay.getStringExtra("PARAM_TIMEOUT"))
        assertEquals("ORDERED", api.server.require("redemptions", "id", "RDM-1")["status"].asString)
        assertEquals("RAZORPAY", api.server.require("orders", "orderId", "ORD-1")["gatewayCode"].asString)

        // the stand-in answers unpaid; a test's own call answers paid
        val payScreen = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay).setup().get()
        shadowOf(activity).receiveResult(pay, shadowOf(payScreen).resultCode, null)
        assertEquals("https://pay.valmera.co/razorpay/ORD-1/error", activity.next().getStringExtra(URL))
        // RESULT_OK with PARAM_RAZORPAY_ID opens the complete URL carrying orderId and
        // gatewayPaymentId. The two results send two PaymentResultEvents and hide the card.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, Intent().putExtra("PARAM_RAZORPAY_ID", "pay_42"))
        assertEquals("https://pay.valmera.co/razorpay/ORD-1/complete?orderId=ORD-1&gatewayPaymentId=pay_42",
            activity.next().getStringExtra(URL))
        assertEquals(2, events.filterIsInstance<PaymentResultEvent>().size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_sticky_card).visibility)
    }

    @Test
    fun checkoutReleasesARefusedCouponAndOffersTheMethods() {
        val activity = launch()
        // Builds a PAYMENT_CHECKOUT deeplink whose paramFour quotes the coupon, e.g. "BIO5" gives
        // "couponCode":"BIO5", while null gives "couponCode":null.
        fun checkout(product: String, coupon: String?) = DeeplinkModel().apply {
            screen = "PAYMENT_CHECKOUT"
            paramOne = product
            paramFive = coupon
            paramFour = """{"courseList":[501],"courseStringArray":["501"],"couponCode":${coupon?.let { "\"$it\"" }}}"""
        }
        val fallback = DeeplinkModel().apply { screen = "COURSE_OVERVIEW_WEBVIEW"; paramOne = "https://store.valmera.co/courses/501" }
        // An earlier HELD redemption of BIO5 for user 101. A refused coupon sets it to RELEASED,
        // shows a toast and opens the fallback deeplink's URL.
        val earlier = JsonParser.parseString("""{"id":"RDM-0","code":"BIO5","userId":101,"status":"HELD"}""")
        api.server.list("redemptions").add(earlier)
        activity.handleCheckoutDeeplink(fallback, checkout("COURSE", "BIO5"))
        waitFor { earlier.asJsonObject["status"].asString == "RELEASED" }
        assertEquals("This coupon is not valid for this course", ShadowToast.getTextOfLatestToast())
        assertEquals(fallback.paramOne, activity.next().getStringExtra(URL))

        // Without a coupon, a BUNDLE checkout shows the payment method sheet with one row per
        // method.
        activity.handleCheckoutDeeplink(fallback, checkout("BUNDLE", null))
        val sheet = { activity.supportFragmentManager.findFragmentByTag("PaymentMethodBottomSheet") as PaymentMethodBottomSheet? }
        waitFor { sheet()?.view != null }
        val methods = sheet()!!.view as android.view.ViewGroup
        assertEquals(listOf("CARD (RAZORPAY)", "CARD (TAZAPAY)", "WALLET (RAPIDPAY)"),
            (0 until methods.childCount).map { (methods.getChildAt(it) as TextView).text.toString() })
        // Picking the second row opens that method's payment URL for order ORD-1.
        methods.getChildAt(1).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://pay.valmera.co/tazapay/ORD-1", activity.next().getStringExtra(URL))
    }

    @Test
    fun homeSettingsOpenCategoryAndFeedbackOncePerProcessAndShare() {
        // Turns on openCategory, showFeedback and a share message in the server's home settings
        // for org 1.
        val settings = api.server.require("homeSettings", "orgId", 1)
        settings.addProperty("openCategory", 1)
        settings.addProperty("showFeedback", 1)
        settings.add("appSharing", JsonParser.parseString("""{"shareMessage":"Learn with Valmera"}"""))
        val first = launch()
        waitFor { ShadowDialog.getLatestDialog() is AppSharingBottomSheet }
        // The two launches may start in either order, so they are compared as a set. The category
        // screen gets IS_FROM_STUDENT true.
        val opened = listOf(first.next(), first.next())
        assertEquals(setOf(CategoryActivity::class.java.name, FeedbackActivity::class.java.name),
            opened.map { it.component!!.className }.toSet())
        assertTrue(opened.first { it.component!!.className == CategoryActivity::class.java.name }
            .getBooleanExtra("IS_FROM_STUDENT", false))
        val sharing = ShadowDialog.getLatestDialog()
        assertTrue(sharing.isShowing)

        // A second launch in the same process shows a new sharing dialog but starts no screens.
        val second = launch()
        waitFor { ShadowDialog.getLatestDialog() !== sharing }
        assertNull(second.next())

        // The package list is stored as a JSON array under "packages" in the "blocked_packages"
        // preferences.
        second.saveBlockedPackages(arrayListOf("a.b", "c.d"))
        assertEquals("""["a.b","c.d"]""", app.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString("packages", null))
    }
}
