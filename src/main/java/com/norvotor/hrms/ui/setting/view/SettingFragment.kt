/*
 * Settings hub. The profile, about and contact rows navigate through the generated directions, the
 * reset row opens the password screen with a title, and logout clears the stored user and restarts
 * at login.
 */
package com.norvotor.hrms.ui.setting.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.view.ForgetPasswordActivity
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.utils.PreferenceManager

class SettingFragment : Fragment(R.layout.fragment_setting) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The version label is a fixed literal set in code.
        requireView().findViewById<TextView>(R.id.tvVersion).text = "Version 2.5"

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? ->
            findNavController().navigateUp()
        }

        requireView().findViewById<LinearLayout>(R.id.layoutProfile).setOnClickListener {
            // SettingFragmentDirections is generated from the navigation graph, so each action
            // used here must exist there.
            findNavController().navigate(SettingFragmentDirections.actionSettingFragmentToProfileFragment())
        }

        requireView().findViewById<LinearLayout>(R.id.layoutAbout).setOnClickListener {
            findNavController().navigate(SettingFragmentDirections.actionSettingFragmentToAboutFragment())
        }

        requireView().findViewById<LinearLayout>(R.id.layoutContact).setOnClickListener {
                findNavController().navigate(SettingFragmentDirections.actionSettingFragmentToContactFragment())
        }

        requireView().findViewById<LinearLayout>(R.id.layoutReset).setOnClickListener {
            val intent = Intent(requireContext(), ForgetPasswordActivity::class.java)
            // The receiving activity has to read the same "title" key to show this reset-password
            // text.
            intent.putExtra("title", getString(R.string.reset_password))
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutLogout).setOnClickListener {
            // The stored user is cleared before login is launched, so the login screen starts
            // without a saved user.
            PreferenceManager.setUser(requireContext(), null)
            val intent = Intent(requireContext(), LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so
            // Back cannot return to settings after logout.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

    }
}
