package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.home.HomeDataModel
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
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
}
