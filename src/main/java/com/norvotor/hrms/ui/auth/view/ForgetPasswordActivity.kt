/*
 * Screen where a user enters an email to receive an OTP, used for both the new-user and
 * forgotten-password flows, with the title taken from the launching intent. A valid email is
 * passed to AuthViewModel.sendOtp, and the screen reacts to the view model's isSendOtp flag by
 * opening VerifyActivity with that email.
 */
package com.norvotor.hrms.ui.auth.view

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.viewmodel.AuthViewModel
import com.norvotor.hrms.utils.Methods
import com.google.android.material.textfield.TextInputEditText

class ForgetPasswordActivity : AppCompatActivity() {

    lateinit var authViewModel: AuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        //set title
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title").toString()

        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // The email field's enabled state follows the flag, and only a true value moves on,
        // carrying the email as it reads at that moment.
        authViewModel.isSendOtp.observe(this) {
            findViewById<TextInputEditText>(R.id.etEmail).isEnabled = it

            if(it){
                val intent = Intent(this, VerifyActivity::class.java)
                intent.putExtra("email",
                    findViewById<TextInputEditText>(R.id.etEmail).text.toString())
                startActivity(intent)
            }
        }

        // Only input accepted by Methods.isValidEmail reaches the view model; anything else shows
        // a snackbar.
        findViewById<Button>(R.id.btnSend).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()

            if(Methods.isValidEmail(email)){
                authViewModel.sendOtp(this, email)
            }else{
                Methods.showSnackBar(this, "Please enter valid email.")
            }
        }

        // Resend repeats the send path exactly, so a new OTP request uses the current field text.
        findViewById<TextView>(R.id.tvResend).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()

            if(Methods.isValidEmail(email)){
                authViewModel.sendOtp(this, email)
            }else{
                Methods.showSnackBar(this, "Please enter valid email.")
            }
        }
    }
}
