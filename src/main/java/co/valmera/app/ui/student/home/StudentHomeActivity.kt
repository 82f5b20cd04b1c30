/*
 * Runs the student home screen: a ViewPager of tab fragments driven by a bottom navigation bar
 * whose tabs come from the view model, plus a sticky course card that can start a
 * coupon-and-payment checkout. onCreate binds the layout, builds the view model, requests the
 * tabs, reads launch extras and then subscribes to the view model's LiveData streams. Most server
 * results come back through those observers, which update the UI or start the next request.
 * Checkout is a chain: apply an optional coupon, fetch gateways, create a checkout order, launch
 * the payment screen, then open a result web view. The steps pass state to each other through
 * fields such as recentCourseInfo, redemptionId, dataCart and the pending deeplinks.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.analytics.events.AnalyticsEvent
import co.valmera.app.analytics.tracker.AnalyticsTrackerCompat
import co.valmera.app.analytics.tracker.events.AnalyticsTracker
import co.valmera.app.analytics.tracker.funnel.FunnelTracker
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonDataModel
import co.valmera.app.data.model.dynamiccards.revampModels.RecentCourseInfoCardModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.databinding.ActivityStudentHomeBinding
import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.EmptyFragment
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.home.ChatSupportListener
import co.valmera.app.ui.common.home.CourseSupportListener
import co.valmera.app.ui.common.home.GrowFragment
import co.valmera.app.ui.common.home.payment.PaymentMethodBottomSheet
import co.valmera.app.ui.common.profile.BatchOverviewFragment
import co.valmera.app.ui.common.profile.options.ProfileOptionsFragment
import co.valmera.app.ui.common.profile.update.ProfileUpdateFragment
import co.valmera.app.ui.common.sharing.AppSharingListener
import co.valmera.app.ui.common.sharing.dialog.AppSharingBottomSheet
import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.common.storefront.StorefrontFragment
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.ui.common.utils.adapter.ViewPagerAdapter
import co.valmera.app.ui.common.utils.dialog.BatchCodeDialog
import co.valmera.app.ui.common.utils.listener.DialogInputListener
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.student.homescreen.StudentHomeViewModel
import co.valmera.app.ui.tutor.home.batches.BatchesFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.utils.Constants
import co.valmera.app.utils.DeeplinkHelper
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.PermissionStatus
import co.valmera.app.utils.Presenter
import co.valmera.app.utils.ViewUtils
import co.valmera.app.utils.events.PaymentResultEvent
import co.valmera.app.utils.events.PlayerActionEvent
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * The listener interfaces here let hosted fragments and sheets call back into the activity.
 * Several overrides below, such as onNameUpdated, setFragmentLoading and onToolbarActionClicked,
 * look up the current pager page and forward the call only when that page has the right type.
 */
class StudentHomeActivity : BaseHomeActivity(), BatchesFragment.Listener,
    TimeTableFragment.Listener, ChatsListFragment.Listener, ProfileUpdateFragment.Listener,
    ProfileOptionsFragment.Listener, BatchOverviewFragment.Listener, AppSharingListener,
    CourseSupportListener, ChatSupportListener {
    /**
     * Tracks whether the sticky card should be shown, separately from its view visibility.
     * onPageSelected hides the view on the batches tab and uses this flag to bring the card back
     * on other tabs.
     */
    private var isStickyCardVisible: Boolean = false
    /**
     * Batch code taken from a notification payload. It reaches BatchesFragment only through
     * newInstance, so it has an effect only if it is set before setupBottomTabs creates that
     * fragment.
     */
    private var batchCode: String? = null

    /**
     * Screen name to jump to. selectTabForScreen compares it case-insensitively with each tab's
     * screen, and BatchesFragment also receives it on creation.
     */
    var targetScreen: String? = null

    /**
     * Handed to ChatsListFragment.newInstance when setupBottomTabs creates the chats tab; a later
     * change does not reach an already-created fragment.
     */
    var pendingChatMessage: DbMessage? = null
    /**
     * Tabs currently shown, at most five after the observer trims them. Position i in this list,
     * in the pager adapter and in the bottom menu all refer to the same tab, because
     * setupBottomTabs fills all three in list order.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Previous pager position. onPageSelected reads it before overwriting it, so it can put the
     * unselected icon back on the tab being left.
     */
    var selectedTabIndex: Int = 0
    private lateinit var binding: ActivityStudentHomeBinding

    /**
     * Assigned in setupViewModel, which onCreate calls first. Any earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var studentHomeViewModel: StudentHomeViewModel
    /**
     * Course, price and coupon details used for checkout and analytics. They are parsed from a
     * deeplink's paramFour JSON, both when the sticky card is shown and when a checkout deeplink
     * arrives, and the later parse replaces the earlier one.
     */
    private var recentCourseInfo: RecentCourseInfoCardModel? = null
    /**
     * Set from a successful coupon response. When a coupon code is present, showPaymentMethods
     * refuses to continue without it, and launchCheckout sends it with the order.
     */
    private var redemptionId: String? = null
    /**
     * The checkout deeplink's paramFive. applyPendingCoupon passes it to releaseCoupon.
     */
    private var pendingCouponParam: String? = null
    /**
     * The checkout deeplink's paramThree, passed as the first argument of createCheckoutOrder.
     */
    private var pendingCheckoutParam: String? = null
    /**
     * Fallback deeplink opened by onCheckoutFailed. When it is null, a failed checkout only
     * releases the coupon.
     */
    private var pendingDeeplink: DeeplinkModel? = null
    /**
     * Kept so the coupon observer can fetch gateways for the same deeplink once the coupon is
     * accepted.
     */
    private var checkoutDeeplink: DeeplinkModel? = null
    /**
     * Checkout order response. It is stored before the payment screen opens so onPaymentResult can
     * read completeUrl and errorUrl when the result comes back.
     */
    private var dataCart: DataCart? = null
    /**
     * Funnel action sent with the store funnel event. handleIntentExtras replaces it from the
     * intent and falls back to "default" when the extra is missing or empty.
     */
    private var lastFunnelAction: String? = "default"

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Every payment result is routed to onPaymentResult.
     */
    private val paymentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPaymentResult(result)
        }

    /**
     * The order matters: the view model must exist before initBaseViews and the fetches use it.
     * Observers are attached after fetchBottomTabs, but LiveData hands its latest value to a newly
     * active observer, so a tab result posted in between is still delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        initBaseViews()
        studentHomeViewModel.fetchBottomTabs()
        handleIntentExtras()
        observeViewModel()
    }

    /**
     * Reads the lateinit binding, so the base class may call it only after onCreate has inflated
     * the layout.
     */
    override fun getViewBinding(): ActivityStudentHomeBinding {
        return binding
    }

    override fun getHomeViewModel(): StudentHomeViewModel {
        return studentHomeViewModel
    }

    /**
     * Each lifecycle callback sends a player action on the application event bus so playback
     * listeners follow this screen. These casts require the application to be a
     * ValmeraApplication.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
            .send(PlayerActionEvent(Constants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onPause() {
        super.onPause()
        (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
            .send(PlayerActionEvent(Constants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onResume() {
        super.onResume()
        (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
            .send(PlayerActionEvent(Constants.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onStop() {
        super.onStop()
        (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
            .send(PlayerActionEvent(Constants.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    /**
     * Every observer uses this activity as its lifecycle owner, so updates stop when it is
     * destroyed. Each call registers a new set of lambda observers, so this should run once per
     * activity instance.
     */
    private fun observeViewModel() {
        studentHomeViewModel.getBottomTabsLiveData().observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    showProgress()
                }

                Status.SUCCESS -> {
                    hideProgress()
                    // A null tab list leaves the bottom bar and pager unbuilt; the progress
                    // indicator is still hidden.
                    if (it.data?.data?.tabs != null)
                        // The Material bottom navigation view holds at most five items, so longer
                        // lists are cut to the first five. For example, seven tabs keep indices 0
                        // to 4. subList returns a view, so it is copied into a new ArrayList
                        // because setupBottomTabs takes one and keeps it.
                        if (CommonUtils.isGreaterThan(it.data.data?.tabs?.size, 5)) {
                            val bottomTabs: ArrayList<BottomTabs> =
                                ArrayList(it.data.data?.tabs?.subList(
                                    0,
                                    5
                                ) ?: listOf())
                            setupBottomTabs(
                                bottomTabs, data = it.data.data?.subscription
                            )
                        } else {
                            setupBottomTabs(
                                it.data.data?.tabs ?: ArrayList(),
                                data = it.data.data?.subscription
                            )
                        }
                }

                Status.ERROR -> {
                    hideProgress()
                }

                else -> {}
            }
        }


        // Only a true value reacts, and openCategoryIfRequired itself checks a one-shot flag, so
        // repeated emissions open the category screen at most once per flag.
        studentHomeViewModel.getOpenCategoryLiveData().observe(this) {
            if (it == true) {
                openCategoryIfRequired()
            }
        }

        studentHomeViewModel.getToolbarItemsLiveData().observe(this) {
            if (it.shouldHandle()) {
                onToolbarItemsLoaded(it.getContent())
            }
        }

        studentHomeViewModel.getAppSharingLiveData().observe(this) {
            if (it.shouldHandle()) {
                showSharingDialog(it.getContent())
            }
        }

        // On success res.data holds a batch count as text; toInt turns it into the value
        // handleBatchCountResult branches on.
        studentHomeViewModel.getBatchCodeLiveData().observe(this) { res ->
            when (res.status) {
                Status.LOADING -> {
                    showProgress()
                }

                Status.SUCCESS -> {
                    hideProgress()
                    res.data?.let {
                        handleBatchCountResult(it.toInt())
                    }
                }

                Status.ERROR -> {
                    hideProgress()
                    val err = res.error
                    if (err != null) {
                        val commonError = (err as ApiErrorException).retrofitException
                        if (commonError != null) {
                            // A 400 only shows the server message. A 404 reopens the code dialog
                            // prefilled with res.data, but only when data is present. Any other
                            // code shows the message and falls back to the home tab.
                            when (commonError.code) {
                                400 -> {
                                    showError(commonError.errorMessage)
                                }

                                404 -> {
                                    res.data?.let {
                                        showBatchCodeDialog(it)
                                    }
                                }

                                else -> {
                                    showError(commonError.errorMessage)
                                    targetScreen = "SCREEN_HOME"
                                    selectTabFromScreen()
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        }

        studentHomeViewModel.getFeedbackLiveData().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    showFeedbackIfNeeded()
                }

                else -> {}
            }
        }
        // The fetch starts before the observer is attached, and the flag is reset so no stale card
        // state survives while the request is pending.
        studentHomeViewModel.fetchStickyCard()
        isStickyCardVisible = false
        studentHomeViewModel.getStickyCardLiveData().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // The card is hidden first on each success, so a response without data leaves
                    // it hidden; showStickyCard makes it visible again when there is a card.
                    binding.stickyCard.layoutStickyCard.visibility = View.GONE
                    isStickyCardVisible = false
                    if (it.data?.data != null)
                        showStickyCard(it.data.data)
                }

                Status.ERROR -> {
                    binding.stickyCard.layoutStickyCard.visibility = View.GONE
                    isStickyCardVisible = false
                }

                else -> {}
            }

        }

        // The close button only asks the view model to dismiss; the card is hidden here, once the
        // server confirms, and any returned message is shown as a toast.
        studentHomeViewModel.getStickyCardDismissLiveData().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    isStickyCardVisible = false
                    if (CommonUtils.isNotEmpty(it.data?.message)) {
                        showToast(it.data?.message)
                    }
                    binding.stickyCard.layoutStickyCard.visibility = View.GONE
                }

                else -> {}
            }
        }

        studentHomeViewModel.getCouponLiveData().observe(this) { res ->
            when (res.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // Set when the response carries an errors list. That counts as a failed coupon
                    // even though the request succeeded: the first error's message is shown, the
                    // checkout fails over, and the gateway fetch is skipped.
                    var handled = false
                    val model = res.data
                    model?.let { response ->
                        response.errors?.let { errors ->
                            if (CommonUtils.isNotEmpty(errors[0].message)) {
                                showToast(errors[0].message)
                            }
                            onCheckoutFailed()
                            handled = true
                        }
                    }
                    if (!handled) {
                        // A clean response stores the redemption id for showPaymentMethods and
                        // launchCheckout, then fetches gateways for the checkout deeplink stored
                        // by handleCheckoutDeeplink.
                        redemptionId = res.data?.data?.redemptionId

                        studentHomeViewModel.fetchPaymentGateways(checkoutDeeplink)
                    }
                }

                Status.ERROR -> {
                    hideProgress()
                    onCheckoutFailed()
                    val err = res.error
                    if (err is ApiErrorException && err.retrofitException != null) {
                        showToast(err.retrofitException?.errorMessage)
                    }
                }

                else -> {}
            }
        }

        // Gateway choices go to showPaymentMethods. A failure goes down the same failure path as a
        // rejected coupon.
        studentHomeViewModel.getPaymentGatewaysLiveData().observe(this) { res ->
            when (res.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    showPaymentMethods(res.data)
                }

                Status.ERROR -> {
                    hideProgress()
                    onCheckoutFailed()
                    val err = res.error
                    if (err is ApiErrorException && err.retrofitException != null) {
                        showToast(err.retrofitException?.errorMessage)
                    }
                }

                else -> {}
            }
        }

        // No LOADING branch here, so releasing a coupon never shows progress; this observer only
        // hides it and reports server errors.
        studentHomeViewModel.getReleaseCouponLiveData().observe(this) { res ->
            when (res.status) {
                Status.SUCCESS -> {
                    hideProgress()
                }

                Status.ERROR -> {
                    hideProgress()
                    val err = res.error
                    if (err is ApiErrorException && err.retrofitException != null) {
                        showToast(err.retrofitException?.errorMessage)
                    }
                }

                else -> {}
            }
        }

        studentHomeViewModel.getCheckoutLiveData().observe(this) { res ->
            when (res.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // Stored before any launch, so the payment result handler reads the cart of
                    // this order.
                    dataCart = res.data
                    // Runs after every successful order creation. It releases the coupon only when
                    // both a coupon code and pendingCouponParam are set.
                    applyPendingCoupon()
                    // The first listed gateway and any unmatched code open
                    // CommonOnlinePayActivity. The other two listed codes instead navigate to the
                    // cart's deepLink, and do nothing when it is null.
                    when (dataCart?.gatewayCode) {
                        Constants.Gateway.RAZORPAY.value -> {
                            launchOnlinePayment(dataCart)
                        }

                        Constants.Gateway.TAZAPAY.value -> {
                            dataCart?.deepLink?.let { deepLink ->
                                DeeplinkHelper.navigate(this, deepLink, studentHomeViewModel.getUser().type)
                            }
                        }

                        Constants.Gateway.RAPIDPAY.value -> {
                            dataCart?.deepLink?.let { deepLink ->
                                DeeplinkHelper.navigate(this, deepLink, studentHomeViewModel.getUser().type)
                            }
                        }

                        else -> {
                            launchOnlinePayment(dataCart)
                        }
                    }
                }

                Status.ERROR -> {
                    hideProgress()
                    // Errors that are not ApiErrorException with a retrofit exception are dropped
                    // silently. A 400 takes the full failure path, including the fallback
                    // deeplink. Other codes only show the message and release the coupon, and the
                    // user stays on this screen.
                    val err = res.error
                    if (err is ApiErrorException && err.retrofitException != null) {
                        if (err.retrofitException?.code == 400) {
                            onCheckoutFailed()
                        } else {
                            showToast(err.retrofitException?.errorMessage)
                            applyPendingCoupon()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Both handled outcomes open the COURSE_OVERVIEW_WEBVIEW screen with a URL taken from
     * dataCart. Result codes other than OK and CANCELED do nothing, and neither does a result that
     * arrives while dataCart is unset beyond building that URL.
     */
    private fun onPaymentResult(result: ActivityResult) {
        val model = DeeplinkModel().apply { screen = "COURSE_OVERVIEW_WEBVIEW" }
        when {
            result.resultCode == Activity.RESULT_OK -> {
                (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
                    .send(PaymentResultEvent())
                // After a successful purchase the card is hidden and the flag is cleared, so
                // onPageSelected does not show it again on the next tab change.
                binding.stickyCard.layoutStickyCard.visibility = View.GONE
                isStickyCardVisible = false
                val paymentId = result.data?.getStringExtra("PARAM_RAZORPAY_ID")
                model.paramOne = dataCart?.completeUrl + "&gatewayPaymentId=" + paymentId
                DeeplinkHelper.navigate(this, model, null)
            }

            result.resultCode == Activity.RESULT_CANCELED -> {
                (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
                    .send(PaymentResultEvent())
                model.paramOne = dataCart?.errorUrl
                DeeplinkHelper.navigate(this, model, null)
            }
        }
    }

    /**
     * cta2's deeplink takes priority. When it exists, the click is tracked as buy-now and checkout
     * starts with cta's deeplink as the fallback, then the method returns. Only when cta2 has no
     * deeplink does the button act like a card click on cta's deeplink.
     */
    private fun onStickyCardBuyClick(cardData: CardResponseModel, activity: StudentHomeActivity, v: View) {
        cardData.cta2?.deeplink?.let { deeplink ->
            trackStickyCardEvent("course_sticky_card_buy_now_click")
            handleCheckoutDeeplink(cardData.cta?.deeplink, deeplink)
            return
        }
        cardData.cta?.deeplink?.let { deeplink ->
            trackStickyCardEvent("course_overview_sticky_card")
            DeeplinkHelper.navigate(activity, deeplink, null)
        }
    }

    /**
     * A tap anywhere on the card opens cta's deeplink; without one, the tap does nothing and
     * nothing is tracked.
     */
    private fun onStickyCardClick(cardData: CardResponseModel, activity: StudentHomeActivity, v: View) {
        cardData.cta?.deeplink?.let { deeplink ->
            trackStickyCardEvent("course_overview_sticky_card")
            DeeplinkHelper.navigate(activity, deeplink, null)
        }
    }

    /**
     * Nothing is hidden here. The card disappears only when the dismiss observer reports success.
     */
    private fun onStickyCardClose(activity: StudentHomeActivity, v: View) {
        studentHomeViewModel.dismissStickyCard()
    }

    /**
     * Both deeplinks are stored even when the screen is not PAYMENT_CHECKOUT, but only that screen
     * starts anything. The coupon observer later reads checkoutDeeplink, and onCheckoutFailed
     * reads pendingDeeplink.
     */
    override fun handleCheckoutDeeplink(fallbackDeeplink: DeeplinkModel?, deeplink: DeeplinkModel?) {
        pendingDeeplink = fallbackDeeplink
        checkoutDeeplink = deeplink
        if (deeplink?.screen == "PAYMENT_CHECKOUT") {
            pendingCouponParam = deeplink.paramFive
            pendingCheckoutParam = deeplink.paramThree
            // This replaces any course info parsed from the sticky card. Gson returns null for a
            // null paramFour, which leaves recentCourseInfo null and sends the flow down the
            // no-coupon branch.
            recentCourseInfo = Gson()
                .fromJson(deeplink.paramFour, RecentCourseInfoCardModel::class.java)
            // With a coupon code, the coupon is applied first and the coupon observer fetches
            // gateways once the coupon is accepted. Without one, gateways are fetched directly.
            if (CommonUtils.isNotEmpty(recentCourseInfo?.couponCode)) {
                studentHomeViewModel.applyCoupon(
                    recentCourseInfo?.couponCode,
                    recentCourseInfo?.courseStringArray
                )
            } else {
                studentHomeViewModel.fetchPaymentGateways(deeplink)
            }
        }
    }

    /**
     * Shared by the checkout success and error paths and by onCheckoutFailed. It is a no-op unless
     * a coupon code was parsed and paramFive was supplied.
     */
    private fun applyPendingCoupon() {
        if (CommonUtils.isNotEmpty(recentCourseInfo?.couponCode) && CommonUtils.isNotEmpty(pendingCouponParam)) {
            studentHomeViewModel.releaseCoupon(pendingCouponParam)
        }
    }

    private fun showStickyCard(model: DynamicCardCommonDataModel?) {
        // A model without a card returns early, leaving the card's current visibility and the flag
        // untouched.
        val card = model?.card ?: return
        // Course info is parsed when the card appears, not on click, so analytics and checkout
        // already have it. A parse failure is only printed and the card is still shown. A missing
        // course name falls back to the card title.
        try {
            recentCourseInfo = Gson()
                .fromJson(card.cta2?.deeplink?.paramFour, RecentCourseInfoCardModel::class.java)
            if (recentCourseInfo?.courseName.isNullOrEmpty()) {
                recentCourseInfo?.courseName = card.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isStickyCardVisible = true
        binding.stickyCard.layoutStickyCard.visibility = View.VISIBLE
        binding.stickyCard.layoutStickyCard.alpha = 0.97f
        ViewUtils.setBackgroundColor(binding.stickyCard.layoutStickyCard, model.bgColor, "#E5E5E5")
        binding.stickyCard.tvTitle.text = card.title
        ViewUtils.setTextColor(
            binding.stickyCard.tvTitle, card.titleColor,
            ViewUtils.getColor(this, R.color.white)
        )
        ViewUtils.loadImage(binding.stickyCard.ivCourse, card.imageUrl, R.drawable.course_placeholder)
        card.emblem1?.let { emblem ->
            binding.stickyCard.tvEmblem.text = emblem.text
            ViewUtils.setTextColor(
                binding.stickyCard.tvEmblem, emblem.color,
                ViewUtils.getColor(this, R.color.color_3C4852)
            )
        }
        // Visibility follows cta, while the text and colours come from cta2. A card with cta but
        // no cta2 shows the button with its layout defaults, and tapping it then behaves like a
        // card click.
        binding.stickyCard.tvBuyNow.visibility = CommonUtils.visibleIf(card.cta != null)
        card.cta2?.let { cta2 ->
            binding.stickyCard.tvBuyNow.text = cta2.text
            ViewUtils.setTextColor(
                binding.stickyCard.tvBuyNow, cta2.color,
                ViewUtils.getColor(this, R.color.white)
            )
            ViewUtils.setTintedBackground(
                FileUtils.getDrawable(R.drawable.shape_rectangle_filled_primary_r4, this),
                binding.stickyCard.tvBuyNow, cta2.bgColor,
                ViewUtils.getColor(this, R.color.colorPrimary)
            )
        }
        // Listeners are rebound on every show, so each click uses the card from the latest
        // response.
        binding.stickyCard.tvBuyNow.setOnClickListener { v -> onStickyCardBuyClick(card, this, v) }
        binding.stickyCard.layoutStickyCard.setOnClickListener { v -> onStickyCardClick(card, this, v) }
        binding.stickyCard.ivClose.setOnClickListener { v -> onStickyCardClose(this, v) }
    }

    private fun trackStickyCardEvent(eventName: String) {
        try {
            val eventMap = HashMap<String, Any>()
            // course_id is added only when the course list is non-empty. Name and price use
            // toString on possibly null values, so missing info is sent as the text "null".
            if (CommonUtils.isGreaterThan(recentCourseInfo?.courseList?.size, 0)) {
                eventMap["course_id"] = recentCourseInfo?.courseList?.get(0).toString()
            }
            eventMap["course_name"] = recentCourseInfo?.courseName.toString()
            eventMap["course_price"] = recentCourseInfo?.currentAmount.toString()
            eventMap["has_coupon"] = CommonUtils.isTrue(recentCourseInfo?.isCouponApplied).toString()
            if (CommonUtils.isTrue(recentCourseInfo?.isCouponApplied)) {
                eventMap["coupon_code"] = recentCourseInfo?.couponCode.toString()
            }
            eventMap["is_installment"] = CommonUtils.isTrue(recentCourseInfo?.installmentId).toString()
            eventMap["screen_name"] = "sticky_card"

            // Exceptions are caught and logged, so a tracking failure does not stop the navigation
            // that follows in the click handlers.
            AnalyticsTracker.trackEvent(eventName, eventMap, this)
        } catch (e: Exception) {
            FileUtils.logException(e)
        }
    }

    /**
     * The current page is cast to BaseFragment before the check, so each page in the adapter must
     * be a BaseFragment.
     */
    override fun isChatsTabSelected(): Boolean {
        val selectedFragment = getPagerAdapter()
            .getItem(binding.viewPagerHome.currentItem) as BaseFragment
        return selectedFragment is ChatsListFragment
    }

    override fun getBottomTabsList(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    /**
     * Takes a snapshot of the tab list, then posts the selection to the pager's message queue, so
     * it runs after the current setup code has finished building the menu and attaching listeners.
     */
    private fun selectTabFromScreen() {
        val bottomTabs = this.bottomTabs
        binding.viewPagerHome.post {
            selectTabForScreen(bottomTabs, this)
        }
    }

    /**
     * Finds the first tab whose screen matches targetScreen, ignoring case. Targets that name no
     * tab, such as the fragment names set in handleNotificationIntent, leave index at -1 and
     * change nothing.
     */
    private fun selectTabForScreen(bottomTabs: ArrayList<BottomTabs>?, activity: StudentHomeActivity) {
        if (bottomTabs.isNullOrEmpty()) {
            FileUtils.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            return
        }
        var index = bottomTabs.indexOfFirst {
            it.screen != null && it.screen.equals(activity.targetScreen, true)
        }
        // The old store tab stands in when the new store tab is not present
        if (index == -1 && activity.targetScreen.equals("SCREEN_STORE", true)) {
            // The loop keeps the last SCREEN_STORE_OLD match. For example, a target of
            // "SCREEN_STORE" with tabs [SCREEN_HOME, SCREEN_STORE_OLD] gives index 1.
            for (i in bottomTabs.indices) {
                if (bottomTabs[i].screen != null && bottomTabs[i].screen.equals("SCREEN_STORE_OLD", true)) {
                    index = i
                }
            }
        }
        // The index must also exist in the menu, which is capped at five items. Setting
        // selectedItemId invokes the item-selected listener, and that listener moves the pager.
        if (index != -1 && index < activity.binding.bottomView.menu.size()) {
            activity.binding.bottomView.selectedItemId =
                Constants.Screen.getInstance(bottomTabs[index].screen).value
        }
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return studentHomeViewModel.getOrganizationDetails()
    }

    private fun showSharingDialog(data: AppSharingData?) {
        data?.let {
            // The analytics payload is built from the sharing data's own analyticsName before the
            // sheet is shown.
            it.analyticsEventData = AnalyticsEventData(it.analyticsName, null)
            AppSharingBottomSheet.newInstance(this@StudentHomeActivity, it, this).show()
        }
    }

    private fun openCategoryIfRequired() {
        // The flag lives on the application object and is cleared before launching, so later
        // emissions in the same process do not open the category screen again.
        if ((application as ValmeraApplication).showCategoryOnLaunch) {
            (application as ValmeraApplication).showCategoryOnLaunch = false
            startActivity(Intent(getActivityContext(), CategoryActivity::class.java).putExtra("IS_FROM_STUDENT", true))
        }
    }

    private fun showBatchCodeDialog(value: String?) {
        val batchCodeDialog = BatchCodeDialog.newInstance(
            getString(R.string.enter_batch_code),
            getString(R.string.cancel),
            getString(R.string.ok), getString(R.string.fragment_overview_id_tv_batch_code_text),
            false, value
        )
        // Cancel clears the input and closes the dialog. Submitting empty text is ignored and the
        // dialog stays open.
        batchCodeDialog.setListener(object : DialogInputListener {
            override fun onCancel(text: String) {
                batchCodeDialog.setInputText("")
                batchCodeDialog.dismiss()
            }

            override fun onSubmit(text: String) {
                if (text.isNotEmpty()) {
                    batchCodeDialog.setInputText("")
                    hideKeyboard()
                    // The code is lowercased in the default locale before joining. The join result
                    // arrives through the view model, not here.
                    studentHomeViewModel.joinBatchByCode(text.lowercase(Locale.getDefault()))
                    batchCodeDialog.dismiss()
                }
            }
        })
        batchCodeDialog.show(supportFragmentManager, BatchCodeDialog.TAG)
    }

    private fun setupViewModel() {
        // ViewModelProvider scopes the view model to this activity, so the same instance survives
        // configuration changes.
        studentHomeViewModel = ViewModelProvider(this, viewModelFactory)[StudentHomeViewModel::class.java]
        getActivityComponent().inject(this)
    }

    /**
     * For each tab, a fragment the FragmentManager already holds at that tab's pager position is
     * reused, for example after recreation; otherwise one is created by screen name, and unknown
     * screens get an EmptyFragment. SCREEN_GROW and SCREEN_HOME both create a GrowFragment that is
     * told its own screen. Every fragment is added to the adapter, but menu items stop at five.
     */
    fun setupBottomTabs(bottomTabs: ArrayList<BottomTabs>, data: FixedModel?) {
        this.bottomTabs = bottomTabs
        val menu: Menu = binding.bottomView.menu
        for (tab in bottomTabs) {
            var fragment: Fragment? = ViewPagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPagerHome.id,
                getPagerAdapter().getPositionOfTab(tab.screen)
            )
            if (fragment == null) {
                when (tab.screen) {
                    "SCREEN_BATCHES" -> {
                        fragment = BatchesFragment.newInstance(batchCode, targetScreen)
                    }

                    "SCREEN_PROFILE" -> {
                        fragment = BatchOverviewFragment.newInstance(studentHomeViewModel.getUser().id, "")
                    }

                    "SCREEN_TIMETABLE" -> {
                        fragment = TimeTableFragment.newInstance()
                    }

                    "SCREEN_REPORTS" -> {
                        fragment = StudentDashboardFragment.newInstance()
                    }

                    "SCREEN_STORE_OLD" -> {
                        fragment = StoreFragment.newInstance("")
                    }

                    "SCREEN_CHATS" -> {
                        fragment = ChatsListFragment.newInstance(pendingChatMessage)
                    }

                    "SCREEN_STORE" -> {
                        fragment = StorefrontFragment.newInstance(tab.query, false)
                    }

                    "SCREEN_GROW" -> {
                        fragment = GrowFragment.newInstance(tab.query, data, false, tab.screen)
                    }

                    "SCREEN_HOME" -> {
                        fragment = GrowFragment.newInstance(tab.query, data, false, tab.screen)
                    }

                    else -> {
                        fragment = EmptyFragment()
                    }
                }
            }
            getPagerAdapter().addFragment(fragment, tab.screen)
            // The first item added, when the menu size becomes 1, gets the selected icon and the
            // rest get the unselected one. With tabs [HOME, CHATS], HOME loads selectedImageUrl
            // and CHATS loads imageUrl.
            if (menu.size() < 5) {
                menu.add(0, Constants.Screen.getInstance(tab.screen).value, 0, tab.name)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                loadMenuIconFor(if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                    Constants.Screen.getInstance(tab.screen).value)
                // The menu view is the first child of the bottom navigation view; a missing one
                // just skips the "new" badge.
                val menuView = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView
                if (tab.isNew == Constants.YesNo.YES.value) {
                    val view = LayoutInflater.from(this)
                        .inflate(R.layout.view_new_badge, menuView, false)
                    // Added once the menu is built: every menu.add rebuilds and reorders the item views.
                    binding.bottomView.post {
                        (menuView?.findViewById<View>(Constants.Screen.getInstance(tab.screen).value)
                            as? BottomNavigationItemView)?.addView(view)
                    }
                }
                // Runs after the item is added, so highlightTab's lookup of the tab's position
                // finds an existing menu item.
                if (CommonUtils.isTrue(tab.isHighlighted)) highlightTab(tab)
            }
        }

        // The adapter is attached only after all fragments are added. A limit equal to the page
        // count keeps every page alive, so switching tabs never destroys a page.
        binding.viewPagerHome.adapter = getPagerAdapter()
        binding.viewPagerHome.offscreenPageLimit = getPagerAdapter().count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupBottomNavigation()
        // onPageSelected does not run for the page the pager starts on, so the FAB rule for the
        // batches tab is applied here for the initial page.
        if (this.bottomTabs?.let { it[binding.viewPagerHome.currentItem] }?.screen == "SCREEN_BATCHES") {
            if (CommonUtils.isTrue(studentHomeViewModel.getDataManager().getAddBatchFlag())) {
                binding.fab.hide()
            } else {
                binding.fab.show()
            }
        }
        // The initial page gets no page-selected call either, so its data is loaded here. Failures
        // are only logged.
        try {
            (getPagerAdapter().getItem(binding.viewPagerHome.currentItem) as? BaseFragment)?.loadData()
        } catch (ex: Exception) {
            FileUtils.logException(ex)
        }
    }

    /**
     * The page listener is added first so that later tab jumps reach onPageSelected. A batch code
     * in the intent is checked only when a target screen is set, and its result is handled by the
     * batch-code observer.
     */
    private fun setupBottomNavigation() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (targetScreen != null) {
            selectTabFromScreen()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val sourceBatchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (CommonUtils.isNotEmpty(sourceBatchCode)) {
                    studentHomeViewModel.checkBatchCode(sourceBatchCode)
                }
            }
        }
        // selectTabFromScreen only posts its work, so this listener is already in place when that
        // selection runs and moves the pager.
        binding.bottomView.setOnNavigationItemSelectedListener { item ->
            onBottomNavItemSelected(item)
        }
        // A page already current before the listener was added was never reported, so a non-zero
        // current item is replayed by hand. Page 0 is left to the defaults set up above.
        if (binding.viewPagerHome.currentItem > 0)
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        // Selecting the item for the current page also fires onBottomNavItemSelected, which keeps
        // the pager, the icon and the analytics in line with the starting tab.
        binding.bottomView.selectedItemId =
            Constants.Screen.getInstance(bottomTabs?.get(binding.viewPagerHome.currentItem)?.screen).value
    }

    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        val eventMap = HashMap<String, Any>()
        // The menu item id is mapped back to a screen, whose name locates the pager page, so menu
        // ids must come from Constants.Screen values as set up in setupBottomTabs.
        val screen = Constants.Screen.getInstance(menuItem.itemId)
        binding.viewPagerHome.setCurrentItem(getPagerAdapter().getPositionOfTab(screen.getName()), true)
        bottomTabs?.firstOrNull { it.screen != null && it.screen == screen.getName() }?.let { tab ->
            if (tab.selectedImageUrl != null) {
                loadMenuIconFor(tab.selectedImageUrl, menuItem.itemId)
            }
        }
        when (screen) {
            Constants.Screen.BATCHES -> Constants.logEvent(this, "Batches tab click")
            Constants.Screen.HOME -> Constants.logEvent(this, "Home Tab click")
            Constants.Screen.STORE -> {
                trackVisitedStore("visited_store")
                getHomeViewModel().trackFunnelEvent(
                    AnalyticsEvent.STORE_OVERVIEW.eventId, null, null, null, lastFunnelAction
                )
                AnalyticsTracker.trackEvent("store_icon_click", HashMap(), this)
                Constants.logEvent(this, "Store click tutor")
            }

            Constants.Screen.CHATS -> Constants.logEvent(this, "Chats tab click")
            Constants.Screen.REPORTS -> Constants.logEvent(this, "Reports tab click")
            else -> {}
        }
        AnalyticsTrackerCompat.trackBottomTabClick(this, eventMap)
        // Returning true lets the navigation view show the tapped item as selected.
        return true
    }

    fun onToolbarItemsLoaded(items: ArrayList<ToolbarItem>?) {
    }

    override fun setFragmentLoading(start: Boolean) {
        val selectedFragment = getPagerAdapter()
            .getItem(binding.viewPagerHome.currentItem) as BaseFragment
        // Only BatchOverviewFragment shows a loading state. On other pages the call does nothing.
        if (selectedFragment is BatchOverviewFragment)
            selectedFragment.setLoading(start)
    }

    override fun refreshHome() {
        // Refreshes only the sticky card; its observer hides or redraws the card.
        studentHomeViewModel.fetchStickyCard()
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            //do nothing
        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            // The previous tab gets its unselected icon back before selectedTabIndex moves to the
            // new position.
            bottomTabs?.let { tabs ->
                loadMenuIconFor(tabs[selectedTabIndex].imageUrl,
                    Constants.Screen.getInstance(tabs[selectedTabIndex].screen).value)
            }
            selectedTabIndex = position
            refreshPagerFragments()
            refreshCurrentFragment()
            val selectedFragment = getPagerAdapter()
                .getItem(position) as BaseFragment
            // Any page other than GrowFragment pauses playback through the application event bus.
            if (selectedFragment !is GrowFragment)
                (getActivityContext().applicationContext as ValmeraApplication).getEventBus()
                    .send(PlayerActionEvent(Constants.PlayerAction.PLAYER_ACTION_PAUSE, null))
            // Hides the badge on the newly selected tab, including the chat badge that
            // onSocketEvent shows.
            showTabBadge(selectedTabIndex, false)
            // The card shows only when the flag is set and the page is not the batches list.
            binding.stickyCard.layoutStickyCard.visibility =
                CommonUtils.visibleIf((isStickyCardVisible && selectedFragment !is BatchesFragment))

            // Each type decides the FAB. The batches page follows the add-batch flag from the data
            // manager, and the timetable page leaves the FAB unchanged.
            when (selectedFragment) {
                is BatchesFragment -> {
                    if (CommonUtils.isTrue(studentHomeViewModel.getDataManager().getAddBatchFlag())) {
                        binding.fab.hide()
                    } else {
                        binding.fab.show()
                    }
                }

                is ChatsListFragment -> {
                    selectedFragment.onTabSelected()
                    binding.fab.hide()
                    val eventMap = HashMap<String, Any>()
                    eventMap["screen_name"] = "home"
                    AnalyticsTracker.trackEvent("chat_icon_click", eventMap, this@StudentHomeActivity)
                    handleChatIconClick()
                }

                is StudentDashboardFragment -> {
                    selectedFragment.onTabSelected()
                    binding.fab.hide()
                }

                is GrowFragment -> {
                    binding.fab.hide()
                }

                is StorefrontFragment -> {
                    binding.fab.hide()
                }

                is BatchOverviewFragment -> {
                    binding.fab.hide()
                }

                is StoreFragment -> {
                    binding.fab.hide()
                }
                //case for time table. No Action
            }
            // Pages load lazily on first selection, and only once attached; a page that reports
            // its data loaded is not reloaded here.
            if (!selectedFragment.isDataLoaded() && selectedFragment.isAdded) {
                selectedFragment.loadData()
            }
        }

        override fun onPageScrolled(
            position: Int, positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            //do nothing
        }
    }

    /**
     * Refreshes the chats and timetable fragments held by the pager adapter.
     */
    override fun refreshPagerFragments() {
        val count = getPagerAdapter().count
        for (i in 0 until count) {
            val fragment = getPagerAdapter().getItem(i)

            when (fragment) {
                is ChatsListFragment -> fragment.refresh()
                is TimeTableFragment -> fragment.refresh()
                else -> {
                    //do nothing
                }
            }
        }
    }

    /**
     * index is a menu position, which matches the pager position because both are filled in tab
     * order. A badge object is created even when it is only being hidden.
     */
    private fun showTabBadge(index: Int, show: Boolean) {
        val id = binding.bottomView.menu.getItem(index).itemId
        binding.bottomView.getOrCreateBadge(id).setVisible(show)
        binding.bottomView.getOrCreateBadge(id).setBackgroundColor(Color.GREEN)
    }

    /**
     * A null URL leaves the current icon unchanged. The bitmap is requested at 48 by 48 pixels and
     * set on the item looked up by id when it arrives, so an item that no longer exists is
     * skipped.
     */
    private fun loadMenuIconFor(imageUrl: String?, menuItemId: Int) {
        imageUrl ?: return

        Glide.with(baseContext)
            .applyDefaultRequestOptions(RequestOptions().override(48))
            .asBitmap()
            .load(imageUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Retry over plain http when the https load fails
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(imageUrl.replace("https://", "http://"))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?,
                            ) {
                                binding.bottomView.menu.findItem(menuItemId)?.icon =
                                    BitmapDrawable(resources, resource)
                            }
                        })
                }

                // Bitmaps arrive asynchronously, so when several loads for one item are in flight,
                // the last one to finish sets the icon.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(resources, resource)
                }
            })
    }

    override fun onTabBackPressed() {
        handleBackPress()
    }

    private fun highlightTab(tab: BottomTabs) {
        // indexOf compares tabs with equals. It is only called while the menu is being built,
        // right after this tab's item is added, so the position refers to that item.
        val position = bottomTabs?.indexOf(tab)
        val tabMenu = binding.bottomView.menu
        position?.let {
            binding.bottomView.getOrCreateBadge(tabMenu.getItem(position).itemId).apply {
                setVisible(true)
                setBackgroundColor(Color.GREEN)
            }
        }
    }

    override fun onNameUpdated(name: String) {
        // Only BatchOverviewFragment shows the name. Name updates while another page is current
        // are dropped.
        val selectedFragment = getPagerAdapter()
            .getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (selectedFragment is BatchOverviewFragment)
            selectedFragment.updateName(name)
    }

    override fun reloadHomeData() {
        studentHomeViewModel.fetchHomeData()
    }

    override fun saveBlockedPackages(list: ArrayList<String>) {
        // The list is stored as one JSON array string under "packages" in the "blocked_packages"
        // preferences; apply writes it asynchronously.
        val pref = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val packageData = Gson().toJson(list)
        pref.edit().putString("packages", packageData).apply()
    }

    override fun requestPermissions(vararg permissions: String): Array<PermissionStatus> {
        return studentHomeViewModel.requestPermissions(*permissions)
    }

    private fun showFeedbackIfNeeded() {
        if ((application as ValmeraApplication).showFeedbackOnLaunch) {
            (application as ValmeraApplication).showFeedbackOnLaunch = false
            startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
        }
    }

    private fun trackVisitedStore(event: String?) {
        if (event == "visited_store") {
            FunnelTracker.trackEvent(this, "visited_store", null)
        }
    }

    private fun handleIntentExtras() {
        // The extra's value prefills the batch code dialog. Any failure while showing the dialog
        // is logged rather than crashing onCreate.
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            } catch (ex: Exception) {
                FileUtils.logException(ex)
            }
        }
        val screenName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        // A missing or empty value resets the field to "default".
        lastFunnelAction = intent.getStringExtra("LAST_FUNNEL_ACTION")
        if (lastFunnelAction.isNullOrEmpty()) {
            lastFunnelAction = "default"
        }
        // SCREEN_MATERIAL opens FreeResourcesActivity on top of this screen, passing the tab name
        // and video id from the intent.
        if (screenName != null && screenName.equals("SCREEN_MATERIAL", true)) {
            FreeResourcesActivity.start(this, intent.getStringExtra("PARAM_TAB_NAME"), intent.getStringExtra("PARAM_VIDEO_ID"))
        }
    }

    override fun handleNotificationIntent() {
        try {
            if(intent!=null) {
                // An explicit tab name takes priority and returns early, so notification payloads
                // are read only when PARAM_TAB_NAME is empty.
                targetScreen = intent.getStringExtra("PARAM_TAB_NAME")
                if (CommonUtils.isNotEmpty(targetScreen))
                    return
                val type = intent.getStringExtra("type")
                val objectExtras = intent.getStringExtra("param_json_object")
                if (type != null && objectExtras != null) {
                    when (type) {
                        Constants.NotificationType.BATCH_ANNOUNCEMENT.value -> {
                            // optString returns an empty string when the payload has no batchCode
                            // key. The notification types below set batchCode and a target that
                            // selectTabForScreen will not match as a tab.
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = "AnnouncementHistoryFragment"
                        }

                        Constants.NotificationType.OFFLINE_PAY.value -> {
                            openOfflinePayment()
                        }

                        Constants.NotificationType.BATCH_ATTENDANCE.value, Constants.NotificationType.CLASS_FEEDBACK.value -> {
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = StudentAttendanceFragment.TAG
                        }

                        Constants.NotificationType.TEST_MARKS.value -> {
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = "BatchDetailsTestsFragment"
                        }

                        Constants.NotificationType.BATCH_TEST.value -> {
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = "BatchDetailsTestsFragment"
                        }

                        // A timing notification keeps the batch code but clears any target, so no
                        // tab jump happens.
                        Constants.NotificationType.BATCH_TIMING.value -> {
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = null
                        }

                        Constants.NotificationType.RESOURCE_ADDED.value -> {
                            batchCode = JSONObject(objectExtras).optString("batchCode")
                            targetScreen = "ResourcesFragment"
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Presenter.log(StudentHomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    private fun handleBatchCountResult(batchCount: Int) {
        // A count of 0 opens the batch from the intent's code; any other count, including negative
        // values, falls back to the home tab.
        when (batchCount) {
            0 -> {
                openBatchDetailsFromIntent()
            }

            else -> {
                targetScreen = "SCREEN_HOME"
                selectTabFromScreen()
            }
        }
    }

    private fun openBatchDetailsFromIntent() {
        val batchCode: String? = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchName: String? = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId: String? = intent.getStringExtra("PARAM_VIDEO_ID")
        // The tab defaults to "OVERVIEW". Without a batch code, nothing opens.
        if (batchName.isNullOrEmpty())
            batchName = "OVERVIEW"
        if (CommonUtils.isNotEmpty(batchCode)) {
            DeeplinkHelper.navigate(this,
                DeeplinkModel().also {
                    it.screen = "SCREEN_BATCH_DETAILS"
                    it.paramOne = batchCode
                    it.paramTwo = batchName
                    it.paramThree = videoId
                }, null)
        }
    }

    override fun onGatewayMethodSelected(methodModel: GatewayMethodModel) {
        // Called with the method picked in the payment sheet; the resulting order goes to the
        // checkout observer.
        launchCheckout(
            gateway = methodModel.gatewayCode,
            method = methodModel.methodCode
        )
    }

    override fun onDismissCheckout() {
    }

    /**
     * Releases any applied coupon, then opens the fallback deeplink stored by
     * handleCheckoutDeeplink, if there is one.
     */
    private fun onCheckoutFailed() {
        applyPendingCoupon()
        pendingDeeplink?.let {
            DeeplinkHelper.navigate(this, it, null)
        }
    }

    private fun showPaymentMethods(data: GatewaysPayloadData?) {
        // A coupon code without a redemption id means the coupon step did not succeed, so checkout
        // fails over instead of charging without the coupon.
        if (CommonUtils.isNotEmpty(recentCourseInfo?.couponCode) &&
            (redemptionId.isNullOrEmpty())
        ) {
            onCheckoutFailed()
            return
        }
        // With showModal the user picks a method in the sheet and the choice returns through
        // onGatewayMethodSelected. Otherwise the default gateway is used with no method.
        if (CommonUtils.isTrue(data?.response?.showModal)) {
            val dialog = PaymentMethodBottomSheet(this, data?.response?.methods)
            dialog.show(supportFragmentManager, "PaymentMethodBottomSheet")
        } else {
            launchCheckout(gateway = data?.response?.defaultGatewayCode, method = null)
        }
    }

    private fun launchCheckout(gateway: String?, method: String?) {
        val amount = recentCourseInfo?.currentAmount
        val couponCode = recentCourseInfo?.couponCode
        val deliveryId = recentCourseInfo?.deliveryAddressId
        val returnUrl = recentCourseInfo?.returnUrl
        // '#' is stripped from the org code, so "#AB12" is sent as "AB12". A null org code stays
        // null.
        val orgCode = studentHomeViewModel.getDataManager().getOrgCode()?.replace("#", "")
        // Arguments are positional and the two nulls fill fixed slots. The order response reaches
        // the checkout observer, which stores dataCart and launches the payment.
        studentHomeViewModel.createCheckoutOrder(
            pendingCheckoutParam,
            gateway,
            recentCourseInfo?.courseList,
            redemptionId,
            amount,
            couponCode,
            recentCourseInfo?.isCouponApplied,
            deliveryId,
            returnUrl,
            null,
            null,
            method,
            orgCode
        )
    }

    private fun launchOnlinePayment(cart: DataCart?) {
        // The result comes back through paymentLauncher to onPaymentResult. gatewayTimeout is
        // converted with toString, so a missing timeout is sent as the text "null".
        paymentLauncher.launch(
            Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", recentCourseInfo?.currentAmount)
                .putExtra("PARAM_ID", cart?.orderId).putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra("PARAM_IS_COUPON_APPLIED", recentCourseInfo?.isCouponApplied)
                .putExtra("PARAM_COUPON_CODE", recentCourseInfo?.couponCode)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COURSE_ID", recentCourseInfo?.courseList?.get(0).toString())
                .putExtra("PARAM_COURSE_NAME", recentCourseInfo?.courseName)
                .putExtra("PARAM_GATEWAY_ORDER_ID", cart?.gatewayOrderId)
                .putExtra("PARAM_GATEWAY_KEY", cart?.gatewayKey)
                .putExtra("PARAM_GATEWAY_NOTES", cart?.gatewayNotes)
                .putExtra("PARAM_PREFILL_DATA", cart?.prefillData)
                .putExtra("PARAM_GATEWAY_CONFIG", cart?.gatewayConfig)
                .putExtra("PARAM_TIMEOUT", cart?.gatewayTimeout.toString())
        )
    }


    override fun onToolbarActionClicked() {
        try {
            val eventMap = HashMap<String, Any>()
            // Only the batches and chats pages receive the toolbar action. Other pages are still
            // tracked, with an empty event map.
            when (val fragment = getPagerAdapter().getItem(binding.viewPagerHome.currentItem)) {
                is BatchesFragment -> {
                    eventMap["fromScreen"] = "BATCHES"
                    fragment.handleToolbarAction()
                }
                is ChatsListFragment -> {
                    eventMap["fromScreen"] = "CHAT"
                    fragment.handleToolbarAction()
                }
            }
            AnalyticsTrackerCompat.trackToolbarAction(this, eventMap)
        } catch (e: Exception) {
            FileUtils.logException(e)
        }
    }

    override fun onSocketEvent(gse: GlobalSocketEvent) {
        super.onSocketEvent(gse)
        // Only chat message events are considered, matched ignoring case; other socket events are
        // handled by the base class alone.
        if (gse.getContext() != null && gse.getContext().equals("chat", ignoreCase = true)
            && gse.getType() != null && gse.getType().equals("message", ignoreCase = true)
        ) {
            var chatTabIndex: Int? = null
            if (bottomTabs != null) {
                chatTabIndex = getTabIndex("SCREEN_CHATS", bottomTabs!!)
            }
            // The badge shows only for a valid chats tab that is not the current tab. For example,
            // with tabs [HOME, CHATS] and selectedTabIndex 0, index 1 gets the badge, and it is
            // cleared when that tab is selected.
            if (CommonUtils.isValidIndex(chatTabIndex) && (chatTabIndex == null
                        || chatTabIndex != selectedTabIndex) && chatTabIndex != null
            ) {
                showTabBadge(chatTabIndex, true)
            }
        }
    }

    companion object
}
