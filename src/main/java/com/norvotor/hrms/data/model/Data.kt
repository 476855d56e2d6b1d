/*
 * Payload inside AttendanceResponse that holds two flags, checkIn and checkOut.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("checkIn")
    val checkIn: Boolean,
    @SerializedName("checkOut")
    val checkOut: Boolean
)
