/*
 * One entry in AttendanceHistoryResponse: an employee id with a date and check-in and check-out
 * times, all kept as strings.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("checkInTime")
    val checkInTime: String,
    @SerializedName("checkOutTime")
    val checkOutTime: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("employeeId")
    val employeeId: String
)
