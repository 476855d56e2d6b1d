/*
 * Runs the login, one-time-code and password-reset requests on a coroutine scope tied to this view
 * model and reports the results through LiveData flags. Each action shows a loading dialog, checks
 * connectivity inside a coroutine, then calls the matching AuthRepository method in a nested
 * coroutine on the same scope. When the HTTP call succeeds and returns a body, the action shows
 * the server's message and posts the body's success flag. Other responses and any exception only
 * show a snackbar and dismiss the dialog. Cancelling parentJob in onCleared cancels every
 * coroutine started here.
 */
package com.norvotor.hrms.ui.auth.viewmodel

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvotor.hrms.R
import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.repository.AuthRepository
import com.norvotor.hrms.utils.Log
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class AuthViewModel : ViewModel() {
    /**
     * Log tag used by every method in this class.
     */
    var TAG: String = "theAuthViewModel"
    /**
     * Parent of every coroutine launched through scope, so cancelling it cancels all of them.
     */
    val parentJob: CompletableJob = Job()
    /**
     * This is recomputed on each read, but scope reads it only once, at construction. Coroutines
     * start on the main thread.
     */
    val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.Main
    val scope = CoroutineScope(coroutineContext)
    /**
     * Built once per view model from the client that ApiInterface.create() returns.
     */
    val authRepository: AuthRepository = AuthRepository(ApiInterface.create())
    /**
     * Posted with the body's success flag after a login response that has a body. It is left
     * unchanged when the HTTP call fails or throws.
     */
    val isLogin = MutableLiveData<Boolean>()
    /**
     * Read-only view of isLogin for observers.
     */
    val isSuccessful: LiveData<Boolean> get() = isLogin

    /**
     * sendOtp, verifyOtp and resetPassword each set one of these three flags, in the same way
     * attemptLogin sets isLogin.
     */
    val isSendOtp: MutableLiveData<Boolean> = MutableLiveData()
    val isVerifyOtp: MutableLiveData<Boolean> = MutableLiveData()
    val isResetPassword: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * context must be an Activity, because every result path casts it to show a snackbar. The
     * loading dialog is created before the coroutine starts, and each path dismisses it.
     */
    fun attemptLogin(context: Context, username: String, password: String) {
        Log.d(TAG, "attemptLogin: $username")
        val hud = Methods.showLoading(context)
        // Check connectivity first, then run the request on the view model's scope
        scope.launch {
            if (Methods.isInternetWorking()) {
                // The request runs on the view model's scope, as does the connectivity check
                // around it, so cancelling parentJob cancels both.
                scope.launch {
                    try {
                        val response = authRepository.login(username, password)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "attemptLogin: ${response.body()}")
                            // Example: an HTTP 200 whose body has isSuccessful false shows the
                            // server message, posts false to isLogin and saves no user.
                            Methods.showSnackBar(context as Activity, response.body()!!.responseMessage)
                            hud.dismiss()
                            // postValue hands the value to the main thread, so it is safe from any
                            // dispatcher.
                            isLogin.postValue(response.body()!!.isSuccessful)
                            if (response.body()!!.isSuccessful) {
                                // The user is stored only when the server reports success.
                                PreferenceManager.getInstance()!!.setUser(context, response.body()!!.user)
                            }
                        } else {
                            // Example: an HTTP 401 lands here, and isLogin keeps its previous
                            // value, so observers see only the snackbar.
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "attemptLogin: $errorMessage")
                        }
                    } catch (e: Exception) {
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                // The dialog is dismissed only if it is still showing.
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    /**
     * Follows the same flow as attemptLogin but saves nothing, and only isSendOtp is updated.
     */
    fun sendOtp(context: Context, email: String) {
        Log.d(TAG, "sendOtp: email $email")
        val hud = Methods.showLoading(context)
        scope.launch {
            if (Methods.isInternetWorking()) {
                scope.launch {
                    try {
                        val response = authRepository.sendOtp(email)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "sendOtp: ${response.body()}")
                            Methods.showSnackBar(context as Activity, response.body()!!.responseMessage)
                            hud.dismiss()
                            isSendOtp.postValue(response.body()!!.isSuccessful)
                        } else {
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "sendOtp: $errorMessage")
                        }
                    } catch (e: Exception) {
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    /**
     * Follows the same flow with the email and code; only the email is logged.
     */
    fun verifyOtp(context: Context, email: String, otp: String) {
        Log.d(TAG, "verifyOtp: email $email")
        val hud = Methods.showLoading(context)
        scope.launch {
            if (Methods.isInternetWorking()) {
                scope.launch {
                    try {
                        val response = authRepository.verifyOtp(email, otp)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "verifyOtp: ${response.body()}")
                            Methods.showSnackBar(context as Activity, response.body()!!.responseMessage)
                            hud.dismiss()
                            isVerifyOtp.postValue(response.body()!!.isSuccessful)
                        } else {
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "verifyOtp: $errorMessage")
                        }
                    } catch (e: Exception) {
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    /**
     * Follows the same flow and reports through isResetPassword. Unlike the other actions, it
     * writes no log entry before starting.
     */
    fun resetPassword(context: Context, email: String, password: String) {
        val hud = Methods.showLoading(context)
        scope.launch {
            if (Methods.isInternetWorking()) {
                scope.launch {
                    try {
                        val response = authRepository.resetPassword(email, password)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "resetPassword: ${response.body()}")
                            Methods.showSnackBar(context as Activity, response.body()!!.responseMessage)
                            hud.dismiss()
                            isResetPassword.postValue(response.body()!!.isSuccessful)
                        } else {
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "resetPassword: $errorMessage")
                        }
                    } catch (e: Exception) {
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    /**
     * Cancelling parentJob cancels any request still running, and any coroutine launched on scope
     * after this is cancelled at once.
     */
    override fun onCleared() {
        parentJob.cancel()
    }
}
