/*
 * Shows the contact screen. The back arrow pops navigation, and the email row opens a mail
 * composer addressed to HR with a preset subject.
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

class ContactFragment : Fragment(R.layout.fragment_contact) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? ->
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tvEmail).setOnClickListener {
            val intent = Intent()
            // Assigning flags replaces any earlier flags instead of adding to them.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // SENDTO only delivers to apps that declare the URI scheme set on the next line.
            intent.action = Intent.ACTION_SENDTO
            intent.data = Uri.parse("mailto:hr@company.example") // only email apps should handle this
            // The subject comes from the contact string resource, so it follows the app's locale.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact))
            startActivity(intent)
        }
    }

}
