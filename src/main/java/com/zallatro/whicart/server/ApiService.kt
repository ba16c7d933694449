/*
 * Declares the backend's REST calls for Retrofit, each returned as an RxJava Observable, and
 * builds the client on demand. get checks connectivity first, then builds a new Retrofit instance
 * every time. A changed baseUrl therefore applies from the next call.
 */
package com.zallatro.whicart.server

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.zallatro.whicart.utils.Const
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    // A null city id leaves the parameter out: the whole chain.
    @GET("chain")
    fun getChainDetails(@Query("city_id") cityId: Int?): Observable<ChainResponseModel>

    /**
     * Paths without a leading slash are resolved under baseUrl's own path.
     */
    @GET("products")
    fun getItems(
        @Query(Const.Lit.CATEGORY_ID) categoryId: Int,
        @Query(Const.Lit.SHOP_ID) shopId: Int
    ): Observable<ItemsResponseModel>

    /**
     * The Gson converter writes the body as JSON.
     */
    @POST("otp")
    fun requestOtp(@Body otpReq: OtpReqModel): Observable<BaseResponseModel>

    /**
     * Sent form-encoded, so phone and otp travel as fields of the request body, not as JSON.
     */
    @FormUrlEncoded
    @POST("otp/verify")
    fun verifyOtp(@Field("phone") phone: String, @Field("otp") otp: String): Observable<LoginResponseModel>

    companion object {
        // Ends with "/". Runs and tests point it at the stand-in backend.
        var baseUrl = Const.BACKEND_API_URL

        // Null, after a toast, when the device has no network.
        fun get(context: Context): ApiService? {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null network info counts as not connected.
            if (manager.activeNetworkInfo?.isConnected != true) {
                Toast.makeText(context, Const.Msg.CONN_ERROR, Toast.LENGTH_SHORT).show()
                return null
            }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
