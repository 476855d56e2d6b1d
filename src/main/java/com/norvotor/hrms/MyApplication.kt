/*
 * Application subclass whose startup only runs the default onCreate.
 */
package com.norvotor.hrms

import android.app.Application

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }

}
