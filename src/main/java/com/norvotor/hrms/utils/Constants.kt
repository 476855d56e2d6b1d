package com.norvotor.hrms.utils

object Constants {
    var USERNAME = ""
    var PASSWORD = ""
    const val DEBUG = false
    const val BASE_URL = "http://hrms.example:8080/hrms-app/api/"
    const val IMAGE_BASE_URL = "http://hrms.example:8080/hrms-web/hrms/images/"
}
