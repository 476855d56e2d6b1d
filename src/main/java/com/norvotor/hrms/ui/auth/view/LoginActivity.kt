/*
 * Login screen that builds an employee code from a spinner prefix plus the typed code and asks
 * AuthViewModel to authenticate it. The keyboard Send action and the login button share
 * requestForLogin, which checks for empty fields before calling attemptLogin. When the view
 * model's isSuccessful flag turns true, the screen opens HomeActivity and closes itself. Two links
 * open ForgetPasswordActivity with different titles, and an eye icon toggles password masking.
 */
package com.norvotor.hrms.ui.auth.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.viewmodel.AuthViewModel
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.utils.Methods

class LoginActivity : AppCompatActivity() {

    /**
     * These are the spinner choices put in front of the code; the first entry is selected by
     * default.
     */
    var type = arrayOf("ExD-", "INT-")
    lateinit var authViewModel: AuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)

        addSpinner()

        // finish() removes this screen so Back from the home screen does not return to login; a
        // false value is ignored.
        authViewModel.isSuccessful.observe(this){
            if(it){
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }

        findViewById<ImageView>(R.id.ivVisibility).setOnClickListener {

            // A null transformation method means the password is currently visible, so this branch
            // masks it again and swaps the icon; the else branch unmasks it.
            if (findViewById<EditText>(R.id.etPassword).getTransformationMethod() == null) {

                findViewById<ImageView>(R.id.ivVisibility).setImageResource(R.drawable.ic_baseline_visibility_off)
                Methods.showSnackBar(this, "hide")

                findViewById<EditText>(R.id.etPassword).transformationMethod =
                    PasswordTransformationMethod()
                // Puts the cursor back at the end of the text after the transformation changes.
                findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)

            } else {
                findViewById<ImageView>(R.id.ivVisibility).setImageResource(R.drawable.ic_baseline_visibility)
                Methods.showSnackBar(this, "show")

                findViewById<EditText>(R.id.etPassword).transformationMethod = null
                findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)
            }
        }

        // This link goes to the same screen as the forgot-password link; only the title string
        // passed as an extra differs.
        findViewById<TextView>(R.id.tvNewUser).setOnClickListener {
            val intent = Intent(this, ForgetPasswordActivity::class.java)
            intent.putExtra("title", getString(R.string.new_user))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            val intent = Intent(this, ForgetPasswordActivity::class.java)
            intent.putExtra("title", getString(R.string.forget_password))
            startActivity(intent)
        }

        // Only the IME Send action triggers a login; returning false for other actions leaves them
        // to the default handling.
        findViewById<EditText>(R.id.etPassword).setOnEditorActionListener { view, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                requestForLogin()
                handled = true
            }
            handled
        }

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            requestForLogin()
        }
    }

    private fun requestForLogin() {
        //hide keyboard
        try {
            // If no view has focus, currentFocus!! throws and the empty catch lets login continue
            // without hiding the keyboard.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }
        val code = findViewById<EditText>(R.id.etCode).text.toString()
        val password = findViewById<EditText>(R.id.etPassword).text.toString()

        // The code is checked first, so with both fields empty only the employee-code message
        // appears.
        if (TextUtils.isEmpty(code)) {
            Methods.showSnackBar(this, "Please enter employee code.")
        } else if (TextUtils.isEmpty(password)) {
            Methods.showSnackBar(this, "Please enter password.")
        } else {
            // The full username is the prefix plus the typed text, e.g. selecting "INT-" and
            // typing "0042" sends "INT-0042"; the password is sent as typed.
            authViewModel.attemptLogin(
                this,
                findViewById<Spinner>(R.id.spinner).selectedItem.toString() + code,
                password
            )
        }
    }

    fun addPrefix() {
        findViewById<EditText>(R.id.etCode).setText("ExD-")
        Selection.setSelection(
            findViewById<EditText>(R.id.etCode).getText(),
            findViewById<EditText>(R.id.etCode).getText().length
        )

        findViewById<EditText>(R.id.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!s.toString().startsWith("ExD-")) {
                    findViewById<EditText>(R.id.etCode).setText("ExD-")
                    Selection.setSelection(
                        findViewById<EditText>(R.id.etCode).getText(),
                        findViewById<EditText>(R.id.etCode).getText().length
                    )
                }
            }
        })
    }

    /**
     * Binds the type array to the spinner, using the same item layout for the closed view and the
     * drop-down rows.
     */
    fun addSpinner() {

        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
            this,
            R.layout.item_login_spinner, type
        )
        adapter.setDropDownViewResource(R.layout.item_login_spinner)
        findViewById<Spinner>(R.id.spinner).setAdapter(adapter)
    }
}
