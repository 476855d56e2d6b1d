/*
 * Shows the about screen. The back arrow pops the navigation stack, and the web link opens the
 * company site in whichever app handles ACTION_VIEW.
 */
package com.norvotor.hrms.ui.setting.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norvotor.hrms.R

class AboutFragment : Fragment(R.layout.fragment_about) {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? ->
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tvWeb).setOnClickListener { v: View? ->
            val intent = Intent(Intent.ACTION_VIEW)
            // An http URI with ACTION_VIEW lets the system choose a browser. startActivity throws
            // if no app can handle it.
            intent.data = Uri.parse("https://www.company.example/")
            startActivity(intent)
        }
    }

}
