/*
 * Final step of the reset flow: it receives the email from the launching intent, shows it, and
 * collects a new password twice. Once both fields are filled and equal,
 * AuthViewModel.resetPassword is called, and when its isResetPassword flag becomes true the app
 * restarts at LoginActivity.
 */
package com.norvotor.hrms.ui.auth.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.viewmodel.AuthViewModel
import com.norvotor.hrms.utils.Methods
import com.google.android.material.textfield.TextInputEditText

class ResetActivity : AppCompatActivity() {

    /**
     * Holds the email from the intent; the request uses this value, not later edits to the email
     * field.
     */
    var email = ""
    lateinit var authViewModel: AuthViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset)

        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        email = intent.getStringExtra("email").toString()
        findViewById<TextInputEditText>(R.id.etEmail).setText(email)

        authViewModel.isResetPassword.observe(this){
            if(it){
                val intent = Intent(this, LoginActivity::class.java)
                // Clearing the task removes the earlier reset screens, so Back from login cannot
                // return to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnResetPassword).setOnClickListener {
            val password = findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()
            val confirmPassword = findViewById<TextInputEditText>(R.id.etConfirmPassword).text.toString()

            // Checks run in order, so only the first failure is reported; for example "abc" and
            // "abd" pass both empty checks and reach the mismatch message.
            if(TextUtils.isEmpty(password)){
                Methods.showSnackBar(this, "Please enter new password.")
            }else if(TextUtils.isEmpty(confirmPassword)){
                Methods.showSnackBar(this, "Please enter confirm password.")
            }else if(password != confirmPassword){
                Methods.showSnackBar(this, "Please enter new and confirm password same.")
            }else{
                authViewModel.resetPassword(this, email, password)
            }
        }
    }
}
