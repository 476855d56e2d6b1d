/*
 * Tests the settings screen that HomeActivity opens, by clicking its rows and checking what
 * follows. Some rows move the navigation destination, and the helpers wait for it before reading
 * the new screen. Others start another activity, and the test checks the intent returned by
 * nextStarted. The profile test also stubs the server reply, then checks the request sent, the
 * filled fields and the saved user.
 */
package com.norvotor.hrms

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.norvotor.hrms.ui.auth.view.ForgetPasswordActivity
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SettingsTest : AppTest() {

    /**
     * Waiting until destination(home) reaches the expected id makes later findViewById calls on
     * shown(home) read the new screen, not the one that was just left.
     */
    private fun open(home: HomeActivity, row: Int, destination: Int) {
        shown(home).findViewById<LinearLayout>(row).performClick()
        until { destination(home) == destination }
    }

    /**
     * Each screen shown must have its own ivBack view, because the arrow is looked up in whatever
     * shown(home) returns.
     */
    private fun back(home: HomeActivity, to: Int) {
        shown(home).findViewById<ImageView>(R.id.ivBack).performClick()
        until { destination(home) == to }
    }

    @Test
    fun settingsShowVersionAndItsRowsReturnByBackArrows() {
        val home = homeAt(R.id.settingFragment)
        assertEquals("Version 2.5", shown(home).findViewById<TextView>(R.id.tvVersion).text)
        open(home, R.id.layoutAbout, R.id.aboutFragment)
        back(home, R.id.settingFragment)
        open(home, R.id.layoutContact, R.id.contactFragment)
        back(home, R.id.settingFragment)
        // After both round trips, the settings screen's own back arrow must lead to homeFragment.
        back(home, R.id.homeFragment)
    }

    @Test
    fun resetPasswordRowOpensOtpScreenTitledResetPassword() {
        val home = homeAt(R.id.settingFragment)
        shown(home).findViewById<LinearLayout>(R.id.layoutReset).performClick()
        // This row starts an activity instead of navigating, so the check is on the started
        // intent; the !! fails the test when nothing was started.
        val otp = nextStarted(home)!!
        assertEquals(ForgetPasswordActivity::class.java.name, otp.component!!.className)
        // The ForgetPasswordActivity screen is told apart here only by its title extra.
        assertEquals("Reset password", otp.getStringExtra("title"))
    }

    @Test
    fun logoutClearsSavedUserAndOpensLogin() {
        val home = homeAt(R.id.settingFragment)
        shown(home).findViewById<LinearLayout>(R.id.layoutLogout).performClick()
        // The saved user must already be cleared by the time the click returns.
        assertNull(PreferenceManager.getUser(app))
        val login = nextStarted(home)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // assertEquals on the whole flags value demands exactly these two flags, so login opens in
        // a fresh task with nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    @Test
    fun profileIsFilledFromServerAndWrittenIntoSavedUser() {
        // The reply is registered before the screen opens so the profile call finds it.
        reply("profile", """{"isSuccessful":true,"data":{"Name":"Ahmed K. Khan","Designation":"Lead Engineer",
            "Email":"ahmed@company.example","EmployeeCode":"ExD-101","ReportTo":"Sara Malik","Image":"ExD-101.png"}}""")
        val home = homeAt(R.id.settingFragment)
        open(home, R.id.layoutProfile, R.id.profileFragment)
        // The form body must be exactly username=ExD-101, the same value the reply returns as
        // EmployeeCode.
        assertEquals("username=ExD-101", request("profile").body.readUtf8())
        val profile = shown(home)
        fun field(id: Int) = profile.findViewById<TextInputEditText>(id).text.toString()
        // The reply arrives later than the navigation, so the test waits on the name; the other
        // fields are then read once, which assumes they are all filled at the same time.
        until { field(R.id.etName) == "Ahmed K. Khan" }
        assertEquals("Lead Engineer", field(R.id.etDesignation))
        assertEquals("ahmed@company.example", field(R.id.etEmail))
        assertEquals("ExD-101", field(R.id.etEmployeeCode))
        assertEquals("Sara Malik", field(R.id.etReportTo))
        val user = PreferenceManager.getUser(app)!!
        // Only name, designation and image are compared; Email, EmployeeCode and ReportTo are not
        // checked on the saved user.
        assertEquals(listOf("Ahmed K. Khan", "Lead Engineer", "ExD-101.png"), listOf(user.name, user.designation, user.image))
        // The image is fetched from a path ending in /images/ followed by the Image file name from
        // the reply.
        assertEquals("/images/ExD-101.png", request("ExD-101.png").path)
        back(home, R.id.settingFragment)
    }

    @Test
    fun aboutOpensCompanyPageInBrowser() {
        val home = homeAt(R.id.settingFragment)
        open(home, R.id.layoutAbout, R.id.aboutFragment)
        shown(home).findViewById<TextView>(R.id.tvWeb).performClick()
        val web = nextStarted(home)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The whole URL is compared, trailing slash included.
        assertEquals("https://www.company.example/", web.dataString)
    }

    @Test
    fun contactOpensEmailToHrWithSubject() {
        val home = homeAt(R.id.settingFragment)
        open(home, R.id.layoutContact, R.id.contactFragment)
        shown(home).findViewById<TextView>(R.id.tvEmail).performClick()
        val mail = nextStarted(home)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:hr@company.example", mail.dataString)
        // The subject is compared against the app's contact string resource, not a literal.
        assertEquals(app.getString(R.string.contact), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
