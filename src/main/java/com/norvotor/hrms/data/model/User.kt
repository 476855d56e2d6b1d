/*
 * Holds one user record as Gson reads it from or writes it to JSON, with each property bound to
 * its JSON key by @SerializedName rather than by its Kotlin name. Every value, including dates,
 * limits and expense amounts, is kept as a String, so any conversion to numbers or dates happens
 * outside this type.
 */
package com.norvotor.hrms.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys must match exactly, so "email" is lowercase while the others are capitalised. Only
 * designation, image and name are var and can change after parsing. The generated equals,
 * hashCode, copy and toString cover all 32 properties, password included.
 */
data class User(
    @SerializedName("AutheticationCode")
    val autheticationCode: String,
    @SerializedName("Brand")
    val brand: String,
    @SerializedName("CNICNo")
    val cNICNo: String,
    @SerializedName("Category")
    val category: String,
    @SerializedName("CompletionDate")
    val completionDate: String,
    @SerializedName("DOJ")
    val dOJ: String,
    @SerializedName("Date")
    val date: String,
    @SerializedName("Department")
    val department: String,
    @SerializedName("Designation")
   var designation: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("EmpDes")
    val empDes: String,
    @SerializedName("FatherName")
    val fatherName: String,
    @SerializedName("FuelExp")
    val fuelExp: String,
    @SerializedName("HRHir")
    val hRHir: String,
    @SerializedName("Heads")
    val heads: String,
    @SerializedName("IPDLimit")
    val iPDLimit: String,
    @SerializedName("IPDRoomLimit")
    val iPDRoomLimit: String,
    @SerializedName("Image")
    var image: String,
    @SerializedName("Location")
    val location: String,
    @SerializedName("Manager")
    val manager: String,
    @SerializedName("MedicalExp")
    val medicalExp: String,
    @SerializedName("MobileExp")
    val mobileExp: String,
    @SerializedName("MobileNo")
    val mobileNo: String,
    @SerializedName("Name")
    var name: String,
    @SerializedName("Password")
    val password: String,
    @SerializedName("Status")
    val status: String,
    @SerializedName("TrvDailyExp")
    val trvDailyExp: String,
    @SerializedName("TrvMealExp")
    val trvMealExp: String,
    @SerializedName("TrvNature")
    val trvNature: String,
    @SerializedName("TrvRoomExp")
    val trvRoomExp: String,
    @SerializedName("UserID")
    val userID: String,
    @SerializedName("UserName")
    val userName: String
)
