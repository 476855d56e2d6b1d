/*
 * Holds the settings screen's profile state: getProfile shows a loading dialog, checks
 * connectivity on a scope built from parentJob and the main dispatcher, then runs loadProfile,
 * which posts into profile. The screen observes profileLiveData, a read-only view of that same
 * MutableLiveData. onCleared cancels parentJob, stopping any pending check or load started from
 * scope.
 */
package com.norvotor.hrms.ui.setting.view.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvotor.hrms.R
import com.norvotor.hrms.data.ApiInterface
import com.norvotor.hrms.data.model.Profile
import com.norvotor.hrms.data.repository.SettingRepository
import com.norvotor.hrms.utils.Methods
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SettingViewModel : ViewModel() {
    var TAG = "theSettingViewModel"
    val parentJob: CompletableJob = Job()
    val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    /**
     * Built once from coroutineContext, so every coroutine this scope launches is a child of
     * parentJob and is cancelled with it.
     */
    val scope = CoroutineScope(coroutineContext)

    val settingRepository = SettingRepository(ApiInterface.create())
    val profile = MutableLiveData<Profile>()
    /**
     * Exposed as LiveData so observers cannot post; writes go through profile, which loadProfile
     * fills.
     */
    val profileLiveData: LiveData<Profile>
        get() = profile

    fun getProfile(context: Context) {
        val pd = Methods.showLoading(context)

        // This outer launch and the nested profile load both belong to scope.
        scope.launch {
            if (Methods.isInternetWorking()) {
                scope.launch {
                    loadProfile(context, this@SettingViewModel, pd)
                }
            } else {
                // Offline, the dialog is closed only if still showing, then the snackbar needs
                // context to be an Activity.
                if (pd.isShowing) {
                    pd.dismiss()
                }
                Methods.showSnackBar(context as Activity, context.getString(R.string.internet_not_working))
            }
        }
    }

    override fun onCleared() {
        parentJob.cancel()
    }
}
