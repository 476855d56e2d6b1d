/*
 * Builds argument-free navigation actions from the settings screen to the profile, about or
 * contact screen, each wrapping one fixed action id from R.
 */
package com.norvotor.hrms.ui.setting.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norvotor.hrms.R

/**
 * The private constructor leaves only the companion factories, and each call returns a new
 * ActionOnlyNavDirections.
 */
class SettingFragmentDirections private constructor() {
    companion object {
        fun actionSettingFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingFragment_to_profileFragment)

        fun actionSettingFragmentToAboutFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingFragment_to_aboutFragment)

        fun actionSettingFragmentToContactFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingFragment_to_contactFragment)
    }
}
