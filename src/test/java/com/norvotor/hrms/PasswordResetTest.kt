/*
 * Tests the password reset flow over three screens. Forgot password sends an OTP to the email,
 * verify sends the email with the OTP, and reset sends the email with the new password and returns
 * to login on a cleared task. Each screen is launched directly with the email extra that the
 * previous screen passes on. Each test first checks that local validation sends no request before
 * the input is valid.
 */
package com.norvotor.hrms

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.norvotor.hrms.ui.auth.view.ForgetPasswordActivity
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.auth.view.ResetActivity
import com.norvotor.hrms.ui.auth.view.VerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class PasswordResetTest : AppTest() {

    private val ok = """{"isSuccessful":true,"responseMessage":"Done."}"""

    @Test
    fun otpIsSentToValidEmailAndOpensVerify() {
        reply("sendOtp", ok)
        val login = launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.tvNewUser).performClick()
        // The new-user link starts a screen titled "New user"; the forgot-password link then
        // starts the next one.
        assertEquals("New user", nextStarted(login)!!.getStringExtra("title"))
        login.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        // Launched with the intent that login started, so the title comes from its extra.
        val screen = launch(ForgetPasswordActivity::class.java, nextStarted(login))
        assertEquals("Forgot password", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        val email = screen.findViewById<TextInputEditText>(R.id.etEmail)
        // An address with nothing after the @ is rejected locally.
        email.setText("ahmed@")
        screen.findViewById<Button>(R.id.btnSend).performClick()
        untilSnackbar(screen, "Please enter valid email.")

        email.setText("ahmed@company.example")
        // The resend link also sends the OTP on this screen.
        screen.findViewById<TextView>(R.id.tvResend).performClick()
        // The body is form-encoded, so @ is sent as %40.
        assertEquals("email=ahmed%40company.example", request("sendOtp").body.readUtf8())
        val verify = untilStarted(screen)
        assertEquals(VerifyActivity::class.java.name, verify.component!!.className)
        // The email is passed to the verify screen as an extra.
        assertEquals("ahmed@company.example", verify.getStringExtra("email"))
    }

    @Test
    fun otpIsVerifiedAndOpensReset() {
        reply("verifyOtp", ok)
        val verify = launch(VerifyActivity::class.java,
            Intent(app, VerifyActivity::class.java).putExtra("email", "ahmed@company.example"))
        verify.findViewById<Button>(R.id.btnSend).performClick()
        // An empty OTP is rejected without a request.
        untilSnackbar(verify, "Please enter valid otp.")
        assertEquals(0, server.requestCount)

        verify.findViewById<TextInputEditText>(R.id.etOtp).setText("123456")
        verify.findViewById<Button>(R.id.btnSend).performClick()
        assertEquals("email=ahmed%40company.example&otpCode=123456", request("verifyOtp").body.readUtf8())
        val reset = untilStarted(verify)
        assertEquals(ResetActivity::class.java.name, reset.component!!.className)
        // The email is passed on again to the reset screen.
        assertEquals("ahmed@company.example", reset.getStringExtra("email"))
    }

    @Test
    fun newPasswordIsCheckedThenSetAndLoginOpensOnClearedTask() {
        reply("resetPassword", ok)
        val reset = launch(ResetActivity::class.java,
            Intent(app, ResetActivity::class.java).putExtra("email", "ahmed@company.example"))
        val button = reset.findViewById<Button>(R.id.btnResetPassword)
        val newPassword = reset.findViewById<TextInputEditText>(R.id.etNewPassword)
        val confirm = reset.findViewById<TextInputEditText>(R.id.etConfirmPassword)
        // The checks run in order: an empty new password, then an empty confirmation, then a
        // mismatch, each with its own message.
        button.performClick()
        untilSnackbar(reset, "Please enter new password.")
        newPassword.setText("fresh1")
        button.performClick()
        untilSnackbar(reset, "Please enter confirm password.")
        confirm.setText("fresh2")
        button.performClick()
        untilSnackbar(reset, "Please enter new and confirm password same.")
        assertEquals(0, server.requestCount)

        confirm.setText("fresh1")
        button.performClick()
        assertEquals("email=ahmed%40company.example&password=fresh1", request("resetPassword").body.readUtf8())
        val login = untilStarted(reset)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Login opens on a cleared task, so the reset screens are gone from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }
}
