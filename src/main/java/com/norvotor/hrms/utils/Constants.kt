/*
 * App-wide settings: mutable credentials and server paths, a compile-time debug switch, and the
 * connectivity probe endpoint.
 */
package com.norvotor.hrms.utils

object Constants {
    var USERNAME = ""
    var PASSWORD = ""
    const val DEBUG = false
    var BASE_URL = "http://hrms.example:8080/hrms-app/api/"
    var IMAGE_BASE_URL = "http://hrms.example:8080/hrms-web/hrms/images/"
    var PROBE_HOST = "8.8.8.8"
    var PROBE_PORT = 53
}
