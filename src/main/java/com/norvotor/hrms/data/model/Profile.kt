/*
 * Carries one employee's profile as parsed by Gson.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are capitalized, such as EmployeeCode and ReportTo, while properties use camel case.
 */
data class Profile(
    @SerializedName("Designation") val designation: String,
    @SerializedName("Email") val email: String,
    @SerializedName("EmployeeCode") val employeeCode: String,
    @SerializedName("Image") val image: String,
    @SerializedName("Name") val name: String,
    @SerializedName("ReportTo") val reportTo: String
)
