package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.tests.student.StudentTestStatsResponse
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

    /** The signed-in student's (or the parent's ward's) results of one test of the batch. */
    @GET("batches/{batchCode}/tests/{batchTestId}/stats")
    fun getTestStats(@Path("batchCode") batchCode: String, @Path("batchTestId") batchTestId: Int): Single<StudentTestStatsResponse>

    /** Where to attempt the test; refused when no attempt is left. */
    @POST("tests/{batchTestId}/attempt-link")
    fun getTestLink(@Path("batchTestId") batchTestId: Int): Single<TestLinkModel>
}
