/*
 * Loads the student home's data through load. load marks a LiveData as loading, then as success or
 * error. fetchHomeData is the exception: it sets no loading state, spreads one response over four
 * LiveData and only logs a failure. Request bodies come from body, which turns name-value pairs
 * into JSON. checkBatchCode and joinBatchByCode share batchCode, so its observer sees whichever
 * result is set last.
 */
package co.valmera.app.ui.student.homescreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.analytics.tracker.funnel.FunnelTracker
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.User
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.OneShotEvent
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.PermissionStatus
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * The student home's data: the tabs and home settings, the sticky card, batch codes and the
 * checkout. Each request's state is a LiveData of Resource; the settings' one-time parts are
 * OneShotEvents.
 */
class StudentHomeViewModel(private val dataManager: DataManager) : BaseViewModel() {

    private val bottomTabs = MutableLiveData<Resource<BottomTabsResponse>>()
    /**
     * Set from the home data's openCategory on each successful fetchHomeData.
     */
    private val openCategory = MutableLiveData<Boolean?>()
    private val toolbarItems = MutableLiveData<OneShotEvent<ArrayList<ToolbarItem>?>>()
    /**
     * Set only when the home data carries appSharing; otherwise it keeps its earlier value.
     */
    private val appSharing = MutableLiveData<OneShotEvent<AppSharingData>>()
    /**
     * Only ever set to success(true), and only when showFeedback holds. It is never set to loading
     * or to an error.
     */
    private val feedback = MutableLiveData<Resource<Boolean>>()
    private val batchCode = MutableLiveData<Resource<String>>()
    private val stickyCard = MutableLiveData<Resource<DynamicCardCommonResponseModel>>()
    private val stickyCardDismiss = MutableLiveData<Resource<BaseResponseModel>>()
    private val coupon = MutableLiveData<Resource<CourseCouponApplyModel>>()
    private val paymentGateways = MutableLiveData<Resource<GatewaysPayloadData>>()
    private val releaseCoupon = MutableLiveData<Resource<BaseResponseModel>>()
    private val checkout = MutableLiveData<Resource<DataCart>>()

    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabs
    fun getOpenCategoryLiveData(): LiveData<Boolean?> = openCategory
    fun getToolbarItemsLiveData(): LiveData<OneShotEvent<ArrayList<ToolbarItem>?>> = toolbarItems
    fun getAppSharingLiveData(): LiveData<OneShotEvent<AppSharingData>> = appSharing
    fun getFeedbackLiveData(): LiveData<Resource<Boolean>> = feedback
    /** The count of a batch code's check or join, as text; an error carries the code back. */
    fun getBatchCodeLiveData(): LiveData<Resource<String>> = batchCode
    fun getStickyCardLiveData(): LiveData<Resource<DynamicCardCommonResponseModel>> = stickyCard
    fun getStickyCardDismissLiveData(): LiveData<Resource<BaseResponseModel>> = stickyCardDismiss
    fun getCouponLiveData(): LiveData<Resource<CourseCouponApplyModel>> = coupon
    fun getPaymentGatewaysLiveData(): LiveData<Resource<GatewaysPayloadData>> = paymentGateways
    fun getReleaseCouponLiveData(): LiveData<Resource<BaseResponseModel>> = releaseCoupon
    fun getCheckoutLiveData(): LiveData<Resource<DataCart>> = checkout

    fun getDataManager(): DataManager = dataManager

    fun getUser(): User = dataManager.getUser()

    fun getOrganizationDetails(): OrganizationDetails? = dataManager.getOrgDetails()

    /** The tabs, and with them the home settings. */
    fun fetchBottomTabs() {
        // The tabs go through load into bottomTabs. The home settings go into their own LiveData
        // through fetchHomeData.
        load(bottomTabs, dataManager.getApi().getBottomTabs())
        fetchHomeData()
    }

    fun fetchHomeData() {
        // A failure is wrapped in an Exception and logged; no LiveData is told of it.
        call(dataManager.getApi().getHomeData(), { home ->
            openCategory.value = CommonUtils.isTrue(home.data?.openCategory)
            // A false showFeedback leaves feedback as it was.
            if (CommonUtils.isTrue(home.data?.showFeedback)) feedback.value = Resource.success(true)
            // Posted on every success, even when the items are null, as a new event each time.
            toolbarItems.value = OneShotEvent(home.data?.toolbarItems)
            home.data?.appSharing?.let { appSharing.value = OneShotEvent(it) }
        }, { FileUtils.logException(Exception(it)) })
    }

    fun fetchStickyCard() = load(stickyCard, dataManager.getApi().getStickyCard())

    fun dismissStickyCard() = load(stickyCardDismiss, dataManager.getApi().dismissStickyCard())

    /**
     * The response's "data" field becomes the text result. A response without it throws inside
     * map, and that arrives as an error. The code is passed as errorData, so the error Resource
     * carries it back.
     */
    fun checkBatchCode(code: String?) =
        load(batchCode, dataManager.getApi().checkBatchCode(code).map { it["data"].asString }, code)

    fun joinBatchByCode(code: String) =
        load(batchCode, dataManager.getApi().joinBatch(code).map { it["data"].asString }, code)

    /**
     * For example, applyCoupon("SAVE10", ["12", "15"]) sends
     * {"couponCode":"SAVE10","courses":["12","15"]}.
     */
    fun applyCoupon(couponCode: String?, courses: ArrayList<String>?) =
        load(coupon, dataManager.getApi().applyCoupon(body("couponCode" to couponCode, "courses" to courses)))

    fun releaseCoupon(couponCode: String?) =
        load(releaseCoupon, dataManager.getApi().releaseCoupon(body("couponCode" to couponCode)))

    /** The payment methods of the deeplink's product (its paramOne). */
    fun fetchPaymentGateways(deeplink: DeeplinkModel?) =
        load(paymentGateways, dataManager.getApi().getPaymentGateways(deeplink?.paramOne))

    /**
     * Some names change on the way into the body: gateway is sent as gatewayCode, deliveryId as
     * deliveryAddressId and method as methodCode. installmentId and bundleId default to null, so
     * they are left out unless given.
     */
    fun createCheckoutOrder(
        checkoutParam: String?, gateway: String?, courseList: List<Int>?, redemptionId: String?, amount: Double?,
        couponCode: String?, isCouponApplied: Int?, deliveryId: Int?, returnUrl: String?, installmentId: Int? = null,
        bundleId: Int? = null, method: String?, orgCode: String?
    ) = load(checkout, dataManager.getApi().createCheckoutOrder(body(
        "checkoutParam" to checkoutParam, "gatewayCode" to gateway, "courseList" to courseList,
        "redemptionId" to redemptionId, "amount" to amount, "couponCode" to couponCode,
        "isCouponApplied" to isCouponApplied, "deliveryAddressId" to deliveryId, "returnUrl" to returnUrl,
        "installmentId" to installmentId, "bundleId" to bundleId, "methodCode" to method, "orgCode" to orgCode)))

    /**
     * Passes null as the first argument. Every map value may be null.
     */
    fun trackFunnelEvent(eventId: String, courseId: String?, courseName: String?, source: String?, lastAction: String?) =
        FunnelTracker.trackEvent(null, eventId, hashMapOf("course_id" to courseId, "course_name" to courseName,
            "source" to source, "last_action" to lastAction))

    /** Whether the app holds each permission. */
    fun requestPermissions(vararg permissions: String): Array<PermissionStatus> = permissions.map {
        // Only checks; nothing is asked of the user. Results follow the order of the arguments.
        // For example, CAMERA and RECORD_AUDIO with only the camera held give [GRANTED, DENIED].
        if (dataManager.hasPermission(it)) PermissionStatus.GRANTED else PermissionStatus.DENIED
    }.toTypedArray()

    /**
     * A default Gson does not serialize nulls, so pairs with a null value are left out of the
     * JSON. With a repeated name, mapOf keeps the last pair.
     */
    private fun body(vararg fields: Pair<String, Any?>): JsonObject = Gson().toJsonTree(mapOf(*fields)).asJsonObject

    /**
     * errorData defaults to null; only the batch-code requests pass something back with an error.
     */
    private fun <T : Any> load(liveData: MutableLiveData<Resource<T>>, request: Single<T>, errorData: T? = null) {
        // Loading is set at once, before the request has any result.
        liveData.value = Resource.loading()
        call(request, { liveData.value = Resource.success(it) }, { liveData.value = Resource.error(it, errorData) })
    }
}
