/*
 * Fetches a user's profile by username through ApiInterface and hands back the Retrofit Response
 * untouched.
 */
package com.norvotor.hrms.data.repository

import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.model.ProfileResponse
import retrofit2.Response

class SettingRepository(val apiInterface: ApiInterface) {

    suspend fun getProfile(username: String): Response<ProfileResponse>{
        return apiInterface.getProfile(username);
    }
}
