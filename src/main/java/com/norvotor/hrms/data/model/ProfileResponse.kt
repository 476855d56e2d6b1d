/*
 * Wraps a Profile under the JSON data key with a success flag.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("data") val data: Profile,
    @SerializedName("isSuccessful") val isSuccessful: Boolean
)
