/*
 * Holds a reset reply as a success flag plus its responseMessage text.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class ResetResponse(
    @SerializedName("isSuccessful") val isSuccessful: Boolean,
    @SerializedName("responseMessage") val responseMessage: String
)
