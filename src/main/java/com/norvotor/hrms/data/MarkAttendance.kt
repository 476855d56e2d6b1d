/*
 * Request body for markAttendance, which Gson writes as JSON with each property under its
 * SerializedName key. attendanceType goes out as a number and the coordinates as doubles.
 */
package com.norvotor.hrms.data

import com.google.gson.annotations.SerializedName

data class MarkAttendance(
    @SerializedName("empId")
    val empId: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("attendanceType")
    val attendanceType: Int,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("attendanceAddress")
    val attendanceAddress: String,
    @SerializedName("userRemarks")
    val userRemarks: String,
    @SerializedName("attendanceSource")
    val attendanceSource: String
)
