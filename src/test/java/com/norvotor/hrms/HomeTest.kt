/*
 * Tests Home: the dashboard, marking time in and out with the current location, refusals for a
 * missing permission, a missing fix or a mock fix, the offline, server-error and forbidden states,
 * and the clean-up of the location listener and pending work. Fixes are fed through the shadow
 * LocationManager to whatever listener LocationProvider registered. The shadowed Geocoder resolves
 * any fix to the same street. Every test starts with the user saved.
 */
package com.norvotor.hrms

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.ui.home.view.HomeFragment
import com.norvotor.hrms.utils.PreferenceManager
import java.util.Locale
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The device's geocoder, which knows one street. */
@Implements(Geocoder::class)
class StreetGeocoder {
    /**
     * Returns the same single address for any point and any maxResults.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) =
        listOf(Address(Locale.US).apply { setAddressLine(0, "1 Main Street") })
}

@Config(shadows = [StreetGeocoder::class])
class HomeTest : AppTest() {

    /**
     * Common opening fields, spliced inside the braces of each dashboard reply so that only the
     * times differ.
     */
    private val today = """"isSuccessful":true,"date":"16-Dec-2026""""

    @Before
    fun savedUser() = saveUser()

    private fun home() = launch(HomeActivity::class.java)

    /**
     * Valid only while Home's fragment is the nav host's first child.
     */
    private fun fragment(home: HomeActivity) = navHost(home).childFragmentManager.fragments[0] as HomeFragment

    /**
     * The drawable resource the connection icon was set from: bg_connect, bg_disconnect or
     * bg_server in these tests.
     */
    private fun icon(home: HomeActivity) =
        shadowOf(home.findViewById<ImageView>(R.id.ivConnection).drawable).createdFromResId

    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * A mock fix marks the location as coming from a mock provider, which the listener passes on
     * as isMockLocation.
     */
    private fun location(mock: Boolean) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 24.86; longitude = 67.01; time = System.currentTimeMillis(); isMock = mock
    }

    /**
     * Delivers the fix to every listener registered on the shadow LocationManager.
     */
    private fun fix(mock: Boolean) = locations.simulateLocation(location(mock))

    /**
     * Granted before launch, so the ON_RESUME registration goes through.
     */
    private fun grant() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun dashboardShowsUserTimesAndEnablesPendingButton() {
        reply("getDashboardInfo", """{$today,"checkInTime":"09:05 AM","checkOutTime":"Pending"}""")
        val home = home()
        until { home.findViewById<TextView>(R.id.tvDate).text == "Date: 16-Dec-2026" }
        assertEquals("username=ExD-101", request("getDashboardInfo").body.readUtf8())
        assertEquals("Employee ID: ExD-101", home.findViewById<TextView>(R.id.tvUsername).text)
        assertEquals("Ahmed Khan", home.findViewById<TextView>(R.id.tvName).text)
        assertEquals("Engineer", home.findViewById<TextView>(R.id.tvDesignation).text)
        val timeIn = home.findViewById<TextView>(R.id.tvTimeIn)
        val timeOut = home.findViewById<TextView>(R.id.tvTimeOut)
        assertEquals("09:05 AM", timeIn.text)
        assertEquals(ContextCompat.getColor(app, R.color.color_app), timeIn.currentTextColor)
        assertEquals("Pending", timeOut.text)
        assertEquals(ContextCompat.getColor(app, R.color.color_missed), timeOut.currentTextColor)
        // Time in is already marked and time out is pending, so only the out button is enabled.
        assertFalse(home.findViewById<Button>(R.id.btnIn).isEnabled)
        assertTrue(home.findViewById<Button>(R.id.btnOut).isEnabled)
        assertEquals(R.drawable.bg_connect, icon(home))
    }

    @Test
    fun timeOutBeforeInIsRefusedThenTimeInIsSentWithLocationAndAddress() {
        grant()
        reply("getDashboardInfo", """{$today,"checkInTime":"Pending","checkOutTime":"Pending"}""")
        val home = home()
        fix(false)
        // The address arrives only after the fix has reached the fragment and been geocoded.
        until { fragment(home).address == "1 Main Street" }
        assertEquals("24.86", home.findViewById<TextView>(R.id.tvLatitude).text)
        assertEquals("67.01", home.findViewById<TextView>(R.id.tvLongitude).text)

        reply("markAttendance", """{"isSuccessful":false,"data":{"checkIn":false,"checkOut":false}}""")
        home.findViewById<Button>(R.id.btnOut).performClick()
        // Time out is sent as attendanceType 1, time in as 0.
        assertTrue(request("markAttendance").body.readUtf8().contains(""""attendanceType":1"""))
        untilSnackbar(home, "Please mark time IN first.")

        reply("markAttendance", """{"isSuccessful":true,"data":{"checkIn":true,"checkOut":false}}""")
        // Replaced before the click, so the dashboard reload after a successful time in shows the
        // new time.
        reply("getDashboardInfo", """{$today,"checkInTime":"09:05 AM","checkOutTime":"Pending"}""")
        home.findViewById<EditText>(R.id.etRemarks).setText("on site")
        home.findViewById<Button>(R.id.btnIn).performClick()
        // empId and username come from the saved user, the coordinates and street from the fix and
        // the geocoder, and the remarks from the field.
        assertEquals("""{"empId":"101","username":"ExD-101","attendanceType":0,"latitude":24.86,"longitude":67.01,""" +
            """"attendanceAddress":"1 Main Street","userRemarks":"on site","attendanceSource":"Mobile Application"}""",
            request("markAttendance").body.readUtf8())
        untilSnackbar(home, "Time IN Successfully")
        until { home.findViewById<TextView>(R.id.tvTimeIn).text == "09:05 AM" }
    }

    @Test
    fun markingNeedsPermissionThenAFixThenARealOne() {
        reply("getDashboardInfo", """{$today,"checkInTime":"Pending","checkOutTime":"Pending"}""")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val timeIn = home.findViewById<Button>(R.id.btnIn)
        timeIn.performClick()
        // Without the permission, the click only shows the message.
        untilSnackbar(home, app.getString(R.string.location_permission))

        grant()
        timeIn.performClick()
        // The permission was granted after resume, so no listener exists yet and no fix has come.
        untilSnackbar(home, app.getString(R.string.location_missing))

        // Pausing and resuming registers the listener now that the permission is granted.
        controller.pause().resume()
        fix(true)
        until { fragment(home).isMockLocationEnabled }
        timeIn.performClick()
        untilSnackbar(home, app.getString(R.string.location_error))
        // Only the dashboard request reached the server; none of the three clicks sent
        // markAttendance.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun offlineShowsOfflineIconAndMessage() {
        offline()
        val home = home()
        untilSnackbar(home, app.getString(R.string.internet_not_working))
        assertEquals(R.drawable.bg_disconnect, icon(home))
        // The latest dialog has been closed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun serverErrorShowsItsMessageAndServerIcon() {
        reply("getDashboardInfo", """{"error":{"message":"Database down"}}""", 500)
        val home = home()
        untilSnackbar(home, "Error code: 500 message: Database down")
        assertEquals(R.drawable.bg_server, icon(home))
    }

    @Test
    fun forbiddenClearsSavedUserAndOpensLogin() {
        reply("getDashboardInfo", """{"error":{"message":"Session expired"}}""", 403)
        val home = home()
        val login = untilStarted(home)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login screen starts on a cleared task, so back does not return to Home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertNull(PreferenceManager.getUser(app))
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun returningFromHistoryLeavesOneLocationListener() {
        grant()
        val home = homeAt(R.id.historyFragment)
        shown(home).findViewById<ImageView>(R.id.ivBack).performClick()
        until { destination(home) == R.id.homeFragment }
        shown(home)
        // After going to History and back, exactly one listener is registered, so the earlier Home
        // registration is not left beside the new one.
        assertEquals(1, locations.locationUpdateListeners.size)
    }

    @Test
    fun leavingHomeDropsItsPendingConnectionCheckAndRequest() {
        grant()
        reply("getDashboardInfo", """{"error":{"message":"Session expired"}}""", 403)
        // Kept so that the held requests are answered by the base dispatcher once released.
        val answer = server.dispatcher
        val held = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() {
            // Blocks the server thread until the latch opens, so the 403 reply arrives only after
            // the activity is destroyed.
            override fun dispatch(request: RecordedRequest) = held.await().let { answer.dispatch(request) }
        }
        val failures = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Robolectric runs the main looper on the test thread, so an exception from a late
        // callback is collected here instead of ending the test.
        thread.setUncaughtExceptionHandler { _, e -> failures.add(e) }
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            // Returns once the dashboard call has reached the server, while its reply is still
            // held.
            request("getDashboardInfo")
            // The only registered listener gets a fix before Home is torn down.
            locations.locationUpdateListeners.single().onLocationChanged(location(false))
            controller.pause().stop().destroy()
            held.countDown()
            var waited = 0
            until { ++waited == 30 } // a while, for anything still pending to land
        } finally {
            // Released again here so a failing step does not leave the server thread blocked at
            // shutdown.
            held.countDown()
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), failures)
        // The 403 handling never ran: the user is kept and no login screen was started.
        assertNotNull(PreferenceManager.getUser(app))
        assertNull(nextStarted(controller.get()))
    }
}
