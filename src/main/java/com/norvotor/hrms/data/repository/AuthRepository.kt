/*
 * Wraps each authentication call of ApiInterface in a suspend function that passes its arguments
 * on by name. It returns the raw Retrofit Response, so callers must check the status and body
 * themselves.
 */
package com.norvotor.hrms.data.repository

import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.model.LoginResponse
import com.norvotor.hrms.data.model.ResetResponse
import retrofit2.Response

class AuthRepository(val apiInterface: ApiInterface) {

    suspend fun login(username: String, password: String): Response<LoginResponse> {
        return apiInterface.userLogin(username = username, password = password)
    }

    suspend fun sendOtp(email: String): Response<ResetResponse> {
        return apiInterface.sendOtp(email = email)
    }

    suspend fun verifyOtp(email: String, otp: String): Response<ResetResponse>{
        // The entered code is sent as the otpCode argument.
        return apiInterface.verifyOtp(email = email, otpCode = otp)
    }

    suspend fun resetPassword(email: String, password: String): Response<ResetResponse>{
        return apiInterface.resetPassword(email = email, password = password)
    }
}
