package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The app's API. The server answers a broken rule with an HTTP error whose body has a message.
 */
interface ApiService {

    @POST("students/{studentId}/parents")
    fun addParent(@Path("studentId") studentId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("parents/{parentId}")
    fun updateParent(@Path("parentId") parentId: Int, @Body body: JsonObject): Single<BaseResponseModel>

    /** The organisation's coupon with this code; 404 when there is none. */
    @GET("coupons/{code}")
    fun getCoupon(@Path("code") code: String): Single<CouponBaseModel>

    /** data.coupon is the coupon that already has this code, absent when the code is free. */
    @GET("coupons/{code}/availability")
    fun checkCouponCode(@Path("code") code: String): Single<CouponBaseModel>

    /** 422 when the discount ({discountType, amount}) is not valid. */
    @POST("coupons/validate-discount")
    fun validateDiscount(@Body body: JsonObject): Single<BaseResponseModel>
}
