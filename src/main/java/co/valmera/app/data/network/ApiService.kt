package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.home.HomeDataModel
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.data.model.liveClasses.courseList.CourseListResponseModel
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.tests.student.StudentTestStatsResponse

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's API. The server answers a broken rule with an HTTP error whose body has a message.
 */
interface ApiService {

    @POST("students/{studentId}/parents")
    fun addParent(@Path("studentId") studentId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("parents/{parentId}")
    fun updateParent(@Path("parentId") parentId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    // student home

    @GET("students/home/tabs")
    fun getBottomTabs(): Single<BottomTabsResponse>

    @GET("students/home")
    fun getHomeData(): Single<HomeDataModel>

    @GET("students/cards/sticky")
    fun getStickyCard(): Single<DynamicCardCommonResponseModel>

    @POST("students/cards/sticky/dismiss")
    fun dismissStickyCard(): Single<BaseResponseModel>

    /** data: the count of pending join requests as text ("0": a member). */
    @GET("students/batches/{code}/check")
    fun checkBatchCode(@Path("code") code: String?): Single<JsonObject>

    @POST("students/batches/{code}/join")
    fun joinBatch(@Path("code") code: String): Single<JsonObject>

    @POST("coupons/apply")
    fun applyCoupon(@Body body: JsonObject): Single<CourseCouponApplyModel>

    @POST("coupons/release")
    fun releaseCoupon(@Body body: JsonObject): Single<BaseResponseModel>

    @GET("payments/gateways")
    fun getPaymentGateways(@Query("product") product: String?): Single<GatewaysPayloadData>

    @POST("payments/checkout")
    fun createCheckoutOrder(@Body body: JsonObject): Single<DataCart>
    /** Adds the contacts ({"contacts": [ContactErrorModel]}) to the batch's students. */
    @POST("batches/{batchCode}/contacts")
    fun updateContacts(@Path("batchCode") batchCode: String?, @Body body: JsonObject): Single<BaseResponseModel>
    /** A page of the organisation's courses of the type, matching search, the preSelected ids (comma-separated) first. */
    @GET("live-classes/courses")
    fun getLiveCourses(@Query("page") page: Int, @Query("limit") limit: Int, @Query("search") search: String?,
                       @Query("preSelected") preSelected: String, @Query("type") type: Int): Single<CourseListResponseModel>
    @GET("recharge/sms")
    fun getSmsDetails(): Single<SmsDetailsModel>

    @GET("recharge/live")
    fun getLiveStreamDetails(): Single<LiveStreamResponseModel>

    /** body: paymentId, amount, units; answers the new SMS balance. */
    @POST("recharge/sms/payments")
    fun reportSmsPayment(@Body body: JsonObject): Single<SmsDetailsModel>

    /** body: paymentId, amount, units; answers the new live-class hours. */
    @POST("recharge/live/payments")
    fun reportLivePayment(@Body body: JsonObject): Single<LiveStreamResponseModel>
    /** The signed-in student's (or the parent's ward's) results of one test of the batch. */
    @GET("batches/{batchCode}/tests/{batchTestId}/stats")
    fun getTestStats(@Path("batchCode") batchCode: String, @Path("batchTestId") batchTestId: Int): Single<StudentTestStatsResponse>

    /** Where to attempt the test; refused when no attempt is left. */
    @POST("tests/{batchTestId}/attempt-link")
    fun getTestLink(@Path("batchTestId") batchTestId: Int): Single<TestLinkModel>

    /** The organisation's coupon with this code; 404 when there is none. */
    @GET("coupons/{code}")
    fun getCoupon(@Path("code") code: String): Single<CouponBaseModel>

    /** data.coupon is the coupon that already has this code, absent when the code is free. */
    @GET("coupons/{code}/availability")
    fun checkCouponCode(@Path("code") code: String): Single<CouponBaseModel>

    /** 422 when the discount ({discountType, amount}) is not valid. */
    @POST("coupons/validate-discount")
    fun validateDiscount(@Body body: JsonObject): Single<BaseResponseModel>

    /** Whether the signed-in session still holds, for offline use; answers the session length. */
    @GET("offline/session")
    fun checkOfflineSession(@Query("networkTimeout") networkTimeout: Boolean): Single<JsonObject>

    /** A fresh access token for the signed-in user. */
    @POST("auth/token")
    fun refreshAccessToken(): Single<JsonObject>
}
