/*
 * Reply to markAttendance: check-in and check-out flags in Data plus a success flag.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class AttendanceResponse(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("isSuccessful")
    val isSuccessful: Boolean
)
