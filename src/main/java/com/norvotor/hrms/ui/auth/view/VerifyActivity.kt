/*
 * Takes a one-time code for the email that arrived in the launching intent, asks AuthViewModel to
 * verify it, and opens ResetActivity when the view model's isVerifyOtp LiveData turns true. The
 * view model is fetched before the observer and click handlers are attached, and the email is read
 * once and reused for both the verify call and the next screen.
 */
package com.norvotor.hrms.ui.auth.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.viewmodel.AuthViewModel
import com.norvotor.hrms.utils.Methods
import com.google.android.material.textfield.TextInputEditText

class VerifyActivity : AppCompatActivity() {

    /**
     * Obtained in onCreate before anything observes it or sends codes through it.
     */
    lateinit var authViewModel: AuthViewModel

    var TAG = "theAuthViewModel"
    var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)

        // Scoped to this activity, so the same instance and its LiveData survive a configuration
        // change such as rotation.
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)

        email = "${intent.getStringExtra("email")}"
        Log.d(TAG, "VerifyActivity onCreate: email $email")

        // Every true emission opens ResetActivity, passing on the same email that this screen
        // received under the "email" key; it is then set back, so a new observer is not sent there
        // again.
        authViewModel.isVerifyOtp.observe(this){
            if (it){
                authViewModel.isVerifyOtp.value = false
                val i = Intent(this@VerifyActivity,ResetActivity::class.java)
                i.putExtra("email",email)
                startActivity(i)
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnSend).setOnClickListener {
            val otp = findViewById<TextInputEditText>(R.id.etOtp).text.toString()
            // TextUtils.isEmpty checks only the length, so a code made of spaces still goes to
            // verifyOtp; only an empty field shows the snackbar.
            if (!TextUtils.isEmpty(otp)){
                authViewModel.verifyOtp(this, email, otp)
            }else{
                Methods.showSnackBar(this, "Please enter valid otp.")
            }
        }

    }




}
