/*
 * Holds a parsed login reply; Gson maps each JSON key named in SerializedName to its property.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON attributes object becomes the user property.
 */
data class LoginResponse(
    @SerializedName("attributes") val user: User,
    @SerializedName("checkIn") val checkIn: Boolean,
    @SerializedName("checkOut") val checkOut: Boolean,
    @SerializedName("isSuccessful") val isSuccessful: Boolean,
    @SerializedName("password") val password: String,
    @SerializedName("responseMessage") val responseMessage: String,
    @SerializedName("username") val username: String
)
