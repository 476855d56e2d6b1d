/*
 * Reply to getAttendanceHistory: a list of History records plus a success flag.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class AttendanceHistoryResponse(
    @SerializedName("data")
    val `data`: List<History>,
    @SerializedName("isSuccessful")
    val isSuccessful: Boolean
)
