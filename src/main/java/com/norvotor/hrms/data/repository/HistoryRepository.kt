/*
 * Forwards an attendance history request for one user, month and year to ApiInterface and returns
 * the unprocessed Retrofit Response.
 */
package com.norvotor.hrms.data.repository

import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.model.AttendanceHistoryResponse
import retrofit2.Response

class HistoryRepository(val apiInterface: ApiInterface) {

    suspend fun getAttendanceHistory(username: String, month: String, year: String):
            Response<AttendanceHistoryResponse>{
        return apiInterface.getAttendanceHistory(username, month, year);
    }
}
