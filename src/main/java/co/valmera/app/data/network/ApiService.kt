package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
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

    /** Whether the signed-in session still holds, for offline use; answers the session length. */
    @GET("offline/session")
    fun checkOfflineSession(@Query("networkTimeout") networkTimeout: Boolean): Single<JsonObject>

    /** A fresh access token for the signed-in user. */
    @POST("auth/token")
    fun refreshAccessToken(): Single<JsonObject>
}
