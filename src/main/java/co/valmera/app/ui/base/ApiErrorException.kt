package co.valmera.app.ui.base

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * An HTTP error of the API: its status code and the message of its body.
 */
class ApiError(val code: Int, val errorMessage: String?)

class ApiErrorException(val retrofitException: ApiError?) : Exception(retrofitException?.errorMessage) {

    companion object {
        /** An HttpException becomes an ApiErrorException; any other error stays as it is. */
        @JvmStatic
        fun from(error: Throwable): Throwable {
            if (error !is HttpException) return error
            val body = error.response()?.errorBody()?.string()
            val message = try {
                JsonParser.parseString(body).asJsonObject.get("message")?.asString
            } catch (e: Exception) {
                null
            }
            return ApiErrorException(ApiError(error.code(), message ?: error.message()))
        }
    }
}
