/*
 * Drives the home screen's attendance state. It fetches a user's dashboard and posts the date, the
 * check-in and check-out times and two click flags into LiveData, and it submits time-in and
 * time-out records. Each call shows a loading dialog and checks connectivity inside a coroutine.
 * It then runs the network request in a nested coroutine on the same scope and sets the connection
 * icon to a connect, server or disconnect drawable depending on the outcome. A successful
 * attendance submission fetches the dashboard again. Clearing the view model cancels every
 * coroutine on the scope.
 */
package com.norvotor.hrms.ui.home.view.viewmodel

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvotor.hrms.R
import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.MarkAttendance
import com.norvotor.hrms.data.repository.HomeRepository
import com.norvotor.hrms.utils.Log
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class HomeViewModel : ViewModel() {
    var TAG = "theHomeViewModel"
    val parentJob: CompletableJob = Job()
    /**
     * The getter builds a new context on each read, but it always combines the same parentJob with
     * the main dispatcher.
     */
    val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    /**
     * The scope is built once from parentJob, so cancelling that job in onCleared also cancels
     * every coroutine launched here, including the nested ones.
     */
    val scope = CoroutineScope(coroutineContext)
    
    val homeRepository = HomeRepository(ApiInterface.create())
    
    val date = MutableLiveData<String>()
    val inTime = MutableLiveData<String>()
    val outTime = MutableLiveData<String>()
    
    /**
     * These flags tell the view whether the time-in and time-out actions should be available.
     */
    val isClickIn = MutableLiveData<Boolean>()
    val isClickOut = MutableLiveData<Boolean>()
    
    fun getDashboardInfo(context: Context, username: String, ivConnection: ImageView?) {
        // The dialog is shown before the coroutine starts, and each branch below dismisses it.
        val hud = Methods.showLoading(context)
        // Check connectivity first, then run the request on the view model's scope
        scope.launch {
            if (Methods.isInternetWorking()) {
                ivConnection?.setImageResource(R.drawable.bg_connect)
                scope.launch {
                    try {
                        val response = homeRepository.getDashboardInfo(username)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "getDashboardInfo: ${response.body()}")
                            val body = response.body()!!
                            if (body.isSuccessful) {
                                date.postValue(body.date)
                                inTime.postValue(body.checkInTime)
                                outTime.postValue(body.checkOutTime)
                                // A flag is true only when the server reports the time as
                                // "Pending"; a checkInTime of "Pending" makes isClickIn true.
                                isClickIn.postValue(body.checkInTime == "Pending")
                                isClickOut.postValue(body.checkOutTime == "Pending")
                            } else {
                                // When the body reports failure, the date and time LiveData keep
                                // their old values, and a flag is true only for an empty time
                                // string.
                                isClickIn.postValue(body.checkInTime == "")
                                isClickOut.postValue(body.checkOutTime == "")
                            }
                            hud.dismiss()
                        } else {
                            ivConnection?.setImageResource(R.drawable.bg_server)
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            // The snackbar calls cast context to Activity, so callers must pass an
                            // Activity.
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "getDashboardInfo: $errorMessage")
                        }
                    } catch (e: Exception) {
                        ivConnection?.setImageResource(R.drawable.bg_server)
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                ivConnection?.setImageResource(R.drawable.bg_disconnect)
                // This is the only branch that checks isShowing before dismissing the dialog.
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }
    
    fun markAttendance(context: Context, attendanceType: Int, latitude: Double, longitude: Double,
                       attendanceAddress: String, userRemarks: String, ivConnection: ImageView) {
        val hud = Methods.showLoading(context)
        scope.launch {
            if (Methods.isInternetWorking()) {
                ivConnection.setImageResource(R.drawable.bg_connect)
                scope.launch {
                    try {
                        // A missing preference instance or stored user throws here, and the catch
                        // below turns that into a snackbar.
                        val user = PreferenceManager.getInstance()!!.getUser(context)!!
                        val attendance = MarkAttendance(user.userID, user.userName, attendanceType, latitude,
                            longitude, attendanceAddress, userRemarks, "Mobile Application")
                        val response = homeRepository.markAttendance(attendance)
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "markAttendance: ${response.body()}")
                            // The refresh shows its own loading dialog and starts its own
                            // coroutines, so it runs alongside the snackbar handling below rather
                            // than before it.
                            getDashboardInfo(context, user.userName, ivConnection)
                            hud.dismiss()
                            val body = response.body()!!
                            if (body.isSuccessful) {
                                // An attendanceType of 0 is treated as time in and any other value
                                // as time out. A message appears only when the matching flag in
                                // body.data is true, so type 0 with checkIn false shows nothing.
                                if (attendanceType == 0) {
                                    if (body.data.checkIn) Methods.showSnackBar(context as Activity, "Time IN Successfully")
                                } else {
                                    if (body.data.checkOut) Methods.showSnackBar(context as Activity, "Time OUT Successfully")
                                }
                            } else {
                                // Any unsuccessful body for either type gets this same message.
                                Methods.showSnackBar(context as Activity, "Please mark time IN first.")
                            }
                        } else {
                            ivConnection.setImageResource(R.drawable.bg_server)
                            hud.dismiss()
                            val errorMessage = Methods.getErrorMessage(context, response)
                            Methods.showSnackBar(context as Activity, errorMessage)
                            Log.d(TAG, "markAttendance: $errorMessage")
                        }
                    } catch (e: Exception) {
                        ivConnection.setImageResource(R.drawable.bg_server)
                        hud.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                ivConnection.setImageResource(R.drawable.bg_disconnect)
                if (hud.isShowing) hud.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    override fun onCleared() {
        // Cancelling the parent job stops pending requests after the screen's view model is gone.
        parentJob.cancel()
    }
}
