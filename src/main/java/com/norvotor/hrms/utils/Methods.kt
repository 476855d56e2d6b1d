/*
 * Shared helpers for screens: a connectivity probe, date strings, snackbar and loading UI, email
 * checks, and handling of failed API responses. getErrorMessage always runs goForLogin first. So a
 * 403 response clears the stored user through PreferenceManager and restarts at the login screen
 * before the message text is built.
 */
package com.norvotor.hrms.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import retrofit2.Response

object Methods {
    /**
     * Suspends while opening a TCP connection to Constants.PROBE_HOST on PROBE_PORT on the IO
     * dispatcher. A connect within 2000 ms yields true, and any IOException, including a timeout,
     * yields false.
     */
    suspend fun isInternetWorking(): Boolean {
        return withContext(Dispatchers.IO) {
            var success = false
            try {
                val socket = Socket()
                val socketAddress = InetSocketAddress(Constants.PROBE_HOST, Constants.PROBE_PORT)
                // use closes the socket whether or not connect succeeds.
                socket.use { it.connect(socketAddress, 2000) }
                success = true
            } catch (e: IOException) {
            }
            success
        }
    }

    fun getCurrentDate(): String {
        // Day, short month name and four-digit year, with month names in the device's default
        // locale.
        val sdf = SimpleDateFormat("dd-MMM-yyyy")
        return sdf.format(Date())
    }

    fun getCurrentMonthYear(): String {
        val sdf = SimpleDateFormat("MMM - yyyy")
        return sdf.format(Date())
    }

    fun getDayFromDate(time: String?): String {
        val pattern = "dd-MMM-yyyy"
        // Parses in English, so the month name in the input must be an English abbreviation
        // regardless of device locale. Returns the short weekday name, or an empty string when the
        // text does not match the pattern.
        val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
        var dayOfWeek = ""
        try {
            val date = sdf.parse(time)
            dayOfWeek = DateFormat.format("EEE", date) as String
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dayOfWeek
    }

    fun showSnackBar(activity: Activity, msg: String) {
        val viewById = activity.findViewById<View>(android.R.id.content)
        // Attached to the activity's content root, so no specific anchor view is needed.
        val snackbar = Snackbar.make(viewById, msg, Snackbar.LENGTH_SHORT)
        val view = snackbar.view
        view.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.color_app
            )
        )
        val snackBarColor = ContextCompat.getColor(activity, R.color.white)
        snackbar.setActionTextColor(snackBarColor)
        snackbar.show()
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input is rejected before the pattern match.
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Returns the spinner already shown and not cancellable by the user, so the caller must keep
     * it and dismiss it.
     */
    fun showLoading(context: Context) : KProgressHUD {
        return KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.0f)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.color_loading))
            .show()
    }

    fun getErrorMessage(context: Context, response: Response<*>): String {
        goForLogin(context, response.code())
        return try {
            // Expects an error body shaped like {"error":{"message":...}}. A missing body,
            // non-JSON text or missing keys fall to the catch and yield the "Exception:" string
            // instead.
            val jsonObject = JSONObject(response.errorBody()!!.string())
            "Error code: ${response.code()} message: ${
                jsonObject.getJSONObject("error").getString("message")
            }"
        } catch (e: Exception) {
            "Exception: code: ${response.code()} message: ${e.message}"
        }
    }

    fun goForLogin(context: Context, code:Int) {
        if (code == 403) {
            PreferenceManager.setUser(context, null)
            val intent = Intent(context, LoginActivity::class.java)
            // Clearing the task leaves login as the only screen, so back cannot return to a
            // signed-in page.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            Toast.makeText(context, context.getString(R.string.session_expired), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate; the output appears only when
     * Constants.DEBUG is true.
     */
    fun printHashKey(pContext: Context) {
        try {
            val info = pContext.packageManager.getPackageInfo(
                pContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.i("theKey", "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("theKey", "NoSuchAlgorithmException: $e")
        } catch (e: Exception) {
            Log.e("theKey", "Exception: $e")
        }
    }
}
