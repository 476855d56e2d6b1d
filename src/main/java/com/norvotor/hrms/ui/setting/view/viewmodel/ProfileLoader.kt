/*
 * Fetches the stored user's profile through the view model's repository, posts it to the view
 * model's LiveData, and dismisses the loading dialog in both the response branches and the catch,
 * showing a snackbar on failure.
 */
package com.norvotor.hrms.ui.setting.view.viewmodel

import android.app.Activity
import android.content.Context
import com.norvotor.hrms.utils.Log
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager
import com.kaopiz.kprogresshud.KProgressHUD

internal suspend fun loadProfile(
    context: Context,
    model: SettingViewModel,
    hud: KProgressHUD
) {
    try {
        // A null stored user makes user!! throw, which the catch below turns into a snackbar.
        val user = PreferenceManager.getInstance()!!.getUser(context)

        val response = model.settingRepository.getProfile(user!!.userName)

        if (response.isSuccessful && response.body() != null) {
            Log.d(model.TAG, "getProfile: " + response.body())
            val profile = response.body()!!

            // A successful HTTP reply whose body reports isSuccessful false leaves the LiveData
            // unchanged but still closes the dialog.
            if (profile.isSuccessful) {
                model.profile.postValue(profile.data)
            }

            hud.dismiss()
        } else {
            hud.dismiss()
            val message = Methods.getErrorMessage(context, response)
            Methods.showSnackBar(context as Activity, message)
            Log.d(model.TAG, "getProfile: $message")
        }
    } catch (e: Exception) {
        hud.dismiss()
        Methods.showSnackBar(context as Activity, e.message.toString())
    }
}
