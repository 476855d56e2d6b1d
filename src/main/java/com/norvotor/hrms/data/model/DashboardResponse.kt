/*
 * Reply to getDashboardInfo: check-in time, check-out time and date, all kept as plain strings,
 * plus a success flag.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class DashboardResponse(
    @SerializedName("checkInTime")
    val checkInTime: String,
    @SerializedName("checkOutTime")
    val checkOutTime: String,
    @SerializedName("isSuccessful")
    val isSuccessful: Boolean,
    @SerializedName("date")
    val date: String
)
