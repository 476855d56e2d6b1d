/*
 * Passes dashboard and attendance-marking requests straight to ApiInterface and returns the
 * Retrofit Responses unchanged; the MarkAttendance object is sent as given, so any field checks
 * belong to the caller.
 */
package com.norvotor.hrms.data.repository

import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.MarkAttendance
import com.norvotor.hrms.data.model.AttendanceResponse
import com.norvotor.hrms.data.model.DashboardResponse
import retrofit2.Response

class HomeRepository(val apiInterface: ApiInterface) {

    suspend fun getDashboardInfo(username: String): Response<DashboardResponse>{
        return apiInterface.getDashboardInfo(username);
    }

    suspend fun markAttendance(markAttendance: MarkAttendance): Response<AttendanceResponse>{
        return apiInterface.markAttendance(markAttendance);
    }
}
