/*
 * Declares the server's HTTP API as a Retrofit interface of suspend POST calls and builds its
 * implementation. One shared OkHttp client adds Basic auth and a JSON content-type header to every
 * request through a single interceptor. create() joins that client, the base URL and a lenient
 * Gson converter. Each call returns a Response wrapper, so HTTP error codes do not throw and
 * callers must check the status and body themselves.
 */
package com.norvotor.hrms.data

import com.norvotor.hrms.data.model.AttendanceHistoryResponse
import com.norvotor.hrms.data.model.AttendanceResponse
import com.norvotor.hrms.data.model.DashboardResponse
import com.norvotor.hrms.data.model.LoginResponse
import com.norvotor.hrms.data.model.ProfileResponse
import com.norvotor.hrms.data.model.ResetResponse
import com.norvotor.hrms.utils.Constants
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {

    /**
     * The three OTP and reset calls all return ResetResponse and send the email plus at most one
     * other value as form fields.
     */
    @FormUrlEncoded
    @POST("sendOtp")
    suspend fun sendOtp(
        @Field("email") email: String
    ): Response<ResetResponse>

    @FormUrlEncoded
    @POST("verifyOtp")
    suspend fun verifyOtp(
        @Field("email") email: String,
        @Field("otpCode") otpCode: String
    ): Response<ResetResponse>

    @FormUrlEncoded
    @POST("resetPassword")
    suspend fun resetPassword(
        @Field("email") email: String,
        @Field("password") password: String
    ): Response<ResetResponse>

    @FormUrlEncoded
    @POST("login")
    suspend fun userLogin(
            @Field("username") username: String,
            @Field("password") password: String
    ): Response<LoginResponse>

    @FormUrlEncoded
    @POST("profile")
    suspend fun getProfile(
            @Field("username") username: String
    ): Response<ProfileResponse>

    @FormUrlEncoded
    @POST("getDashboardInfo")
    suspend fun getDashboardInfo(
            @Field("username") username: String
    ): Response<DashboardResponse>

    @POST("markAttendance")
    suspend fun markAttendance(
        @Body markAttendance: MarkAttendance
    ): Response<AttendanceResponse>

    /**
     * Month and year go out as strings exactly as the caller passes them, with no formatting here.
     */
    @FormUrlEncoded
    @POST("getAttendanceHistory")
    suspend fun getAttendanceHistory(
        @Field("username") username: String,
        @Field("month") month: String,
        @Field("year") year: String,
    ): Response<AttendanceHistoryResponse>

    companion object {

        // Rebuilds the URL without changes, then uses header() so any existing Authorization or
        // Content-Type value is replaced by Basic credentials from Constants and by
        // application/json.
        private val authInterceptor = Interceptor { chain ->
            val url = chain.request().url
                .newBuilder()
                .build()
            val request = chain.request()
                .newBuilder()
                .header(
                    "Authorization",
                    Credentials.basic(Constants.USERNAME, Constants.PASSWORD)
                )
                .header("Content-Type", "application/json")
                .url(url)
                .build()
            chain.proceed(request)
        }

        // All instances from create() share this one client. Connect, write and read each get 60
        // seconds before the call fails with a timeout exception.
        private val httpClient = OkHttpClient()
            .newBuilder()
            .addInterceptor(authInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        // Each call builds a new Retrofit instance over the shared client. Relative paths such as
        // "login" resolve against Constants.BASE_URL, and Retrofit rejects a base URL that does
        // not end in a slash.
        fun create(): ApiInterface {
            return Retrofit.Builder()
                .client(httpClient)
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .build()
                .create(ApiInterface::class.java)
        }
    }

}
