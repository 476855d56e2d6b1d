/*
 * Asks SettingViewModel for the user's profile and fills the avatar and text fields each time the
 * profile LiveData emits. Each emission also writes the image, name and designation back into the
 * stored user through PreferenceManager, so later reads of the stored user see the updated values.
 */
package com.norvotor.hrms.ui.setting.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.setting.view.viewmodel.SettingViewModel
import com.norvotor.hrms.utils.PreferenceManager
import com.norvotor.hrms.utils.Constants
import com.google.android.material.textfield.TextInputEditText

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    lateinit var settingViewModel: SettingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The view model is scoped to this fragment, and getProfile runs again every time the view
        // is created.
        settingViewModel = ViewModelProvider(this)[SettingViewModel::class.java]

        settingViewModel.getProfile(requireContext())
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView inside the block is valid.
        settingViewModel.profileLiveData.observe(viewLifecycleOwner) {
            // An empty image path skips Glide. Otherwise the path is appended to IMAGE_BASE_URL,
            // and the user drawable shows until loading finishes.
            if (!TextUtils.isEmpty(it.image))
                Glide.with(requireContext())
                    .load(Constants.IMAGE_BASE_URL + it.image)
                    .placeholder(R.drawable.user).into(requireView().findViewById<ImageView>(R.id.imageView))

            requireView().findViewById<TextInputEditText>(R.id.etName).setText(it.name)
            requireView().findViewById<TextInputEditText>(R.id.etDesignation).setText(it.designation)
            requireView().findViewById<TextInputEditText>(R.id.etEmail).setText(it.email)
            requireView().findViewById<TextInputEditText>(R.id.etEmployeeCode).setText(it.employeeCode)
            requireView().findViewById<TextInputEditText>(R.id.etReportTo).setText(it.reportTo)

            // Only image, name and designation are copied into the stored user. The !! throws if
            // no user is saved.
            val user = PreferenceManager.getInstance()!!.getUser(requireContext())!!
            user.image = it.image
            user.name = it.name
            user.designation = it.designation
            PreferenceManager.getInstance()!!.setUser(requireContext(), user)
        }

        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? ->
            findNavController().navigateUp()
        }

    }

}
