/*
 * Fetches the signed-in user's attendance history for one month and year and publishes it through
 * LiveData for screens to observe. getAttendanceHistory shows a loading dialog, checks
 * connectivity, reads the stored user, calls the repository and then either posts the response
 * body or shows a snackbar with the error. All work runs on a scope built from parentJob.
 * onCleared cancels that job, which cancels every coroutine launched on the scope when the view
 * model is destroyed.
 */
package com.norvotor.hrms.ui.history.view.viewmodel

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvotor.hrms.R
import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.model.AttendanceHistoryResponse
import com.norvotor.hrms.data.repository.HistoryRepository
import com.norvotor.hrms.utils.Log
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {

    var TAG = "theHistoryViewModel"

    val parentJob = Job()

    /**
     * Joining parentJob with the Main dispatcher means launched work runs on the main thread and
     * is cancelled together with parentJob.
     */
    val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    val scope = CoroutineScope(coroutineContext)

    val historyRepository = HistoryRepository(ApiInterface.create())

    val attendanceHistoryResponse = MutableLiveData<AttendanceHistoryResponse>()

    /**
     * Observers get a read-only view, so only this class posts values.
     */
    val historyLiveData: LiveData<AttendanceHistoryResponse>
        get() = attendanceHistoryResponse


    fun getAttendanceHistory(context: Context, month: Int, year: Int) {
        // The caller's month is shifted up by one before it is sent, so month 0 becomes "01" after
        // the %02d format below.
        val mMonth = month+1
        Log.d(TAG, "getAttendanceHistory: month: $month year: $year mMonth $mMonth")

        // The dialog is shown before the connectivity check, so every branch below has to dismiss
        // it.
        val pd = Methods.showLoading(context)

        scope.launch {
            if (Methods.isInternetWorking()) {
                scope.launch {
                    try {
                        // If no user is stored, !! throws here, and the catch below turns that
                        // into a snackbar.
                        val user = PreferenceManager.getInstance()!!.getUser(context)!!
                        val response = historyRepository.getAttendanceHistory(user.userName, String.format("%02d", mMonth),
                            year.toString()
                        )

                        // Success needs both a successful status and a non-null body; anything
                        // else goes to the error message.
                        if (response.isSuccessful && response.body() != null) {
                            Log.d(TAG, "getAttendanceHistory: ${response.body()}")
                            attendanceHistoryResponse.postValue(response.body())
                            pd.dismiss()
                        } else {
                            pd.dismiss()
                            val error = Methods.getErrorMessage(context, response)
                            // The context must be an Activity for the snackbar cast to work.
                            Methods.showSnackBar(context as Activity, error)
                            Log.d(TAG, "getAttendanceHistory: $error")
                        }
                    } catch (e: Exception) {
                        pd.dismiss()
                        Methods.showSnackBar(context as Activity, e.message.toString())
                    }
                }
            } else {
                if (pd.isShowing) pd.dismiss()
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    override fun onCleared() {
        // Cancelling the parent job stops the coroutines launched on scope once the view model is
        // cleared.
        parentJob.cancel()
    }
}
