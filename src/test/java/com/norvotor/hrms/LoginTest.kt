/*
 * Tests the login screen. The code, with the prefix chosen in the spinner, is sent as the username
 * together with the password. On success the user is saved and Home opens. The tests also cover
 * the server's refusal message, the empty-field checks, submitting from the keyboard, the password
 * eye and the offline case. The login helper launches a fresh LoginActivity, fills both fields and
 * taps the button.
 */
package com.norvotor.hrms

import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    private fun login(code: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etCode).setText(code)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun loginSavesUserAndOpensHome() {
        reply("login", """{"isSuccessful":true,"responseMessage":"Login successfully.",
            "attributes":{"UserName":"ExD-101","Name":"Ahmed Khan"}}""")
        val login = login("101", "secret")
        val hud = ShadowDialog.getLatestDialog()
        // The progress dialog shows as soon as the button is tapped, before any reply.
        assertTrue(hud.isShowing)
        until { login.isFinishing }
        // Code "101" with the spinner's default first prefix becomes ExD-101.
        assertEquals("username=ExD-101&password=secret", request("login").body.readUtf8())
        assertEquals(HomeActivity::class.java.name, nextStarted(login)!!.component!!.className)
        assertEquals("Ahmed Khan", PreferenceManager.getUser(app)!!.name)
        assertFalse(hud.isShowing)
    }

    @Test
    fun refusedLoginShowsServerMessageAndStays() {
        reply("login", """{"isSuccessful":false,"responseMessage":"Invalid employee code or password."}""")
        val login = login("101", "wrong")
        untilSnackbar(login, "Invalid employee code or password.")
        // After a refusal the dialog is closed, the screen stays open and no user is saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(login.isFinishing)
        assertNull(PreferenceManager.getUser(app))
    }

    @Test
    fun emptyCodeAndEmptyPasswordEachGetTheirMessage() {
        val login = login("", "secret")
        untilSnackbar(login, "Please enter employee code.")
        login.findViewById<EditText>(R.id.etCode).setText("101")
        login.findViewById<EditText>(R.id.etPassword).setText("")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        untilSnackbar(login, "Please enter password.")
        // Neither empty-field case reaches the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun keyboardSendSubmitsWithChosenPrefixAndEyeTogglesPassword() {
        val login = launch(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.etPassword)
        login.findViewById<ImageView>(R.id.ivVisibility).performClick()
        // The first tap shows the password by removing the transformation, and the second hides it
        // again.
        assertNull(password.transformationMethod)
        login.findViewById<ImageView>(R.id.ivVisibility).performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        // Position 1 is the INT- prefix, so code 201 is sent as INT-201.
        login.findViewById<Spinner>(R.id.spinner).setSelection(1)
        login.findViewById<EditText>(R.id.etCode).setText("201")
        password.setText("secret")
        // The keyboard's send action submits the same way as the button.
        password.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("username=INT-201&password=secret", request("login").body.readUtf8())
    }

    @Test
    fun offlineLoginSaysInternetIsNotWorking() {
        offline()
        val login = login("101", "secret")
        untilSnackbar(login, app.getString(R.string.internet_not_working))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The connection check fails before the login request, so the server sees no request.
        assertEquals(0, server.requestCount)
    }
}
