/*
 * Base for Robolectric tests that run the app against a local MockWebServer. Before each test the
 * server starts and Constants are pointed at it. Tests then queue replies by endpoint with reply,
 * drive activities, and poll with until, which advances the main looper and sleeps so responses
 * from background threads can land. request reads back what the app sent, and the navigation
 * helpers find the screen Home is showing. After each test the looper is run forward and the
 * server is shut down.
 */
package com.norvotor.hrms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norvotor.hrms.ui.home.view.HomeActivity
import android.widget.TextView
import com.google.gson.Gson
import com.norvotor.hrms.data.model.User
import com.norvotor.hrms.utils.Constants
import com.norvotor.hrms.utils.PreferenceManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The API answered by MockWebServer on 127.0.0.1, by endpoint; the app's Constants point at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Keyed by the URL's last path segment, so a call to …/api/getDashboardInfo looks up
     * "getDashboardInfo". A later reply for the same key replaces the earlier one.
     */
    private val replies = HashMap<String, MockResponse>()

    @Before
    fun startServer() {
        // Endpoints with no queued reply get a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                replies[request.requestUrl!!.pathSegments.last()] ?: MockResponse().setResponseCode(404)
        }
        server.start()
        Constants.BASE_URL = server.url("/hrms-app/api/").toString()
        Constants.IMAGE_BASE_URL = server.url("/images/").toString()
        Constants.PROBE_HOST = "127.0.0.1"
        Constants.PROBE_PORT = server.port
    }

    /** Material's SnackbarManager outlives the test: a snackbar still shown or moving is let go first. */
    @After
    fun stopServer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        server.shutdown()
    }

    fun reply(endpoint: String, body: String, code: Int = 200) {
        replies[endpoint] = MockResponse().setResponseCode(code).setBody(body)
    }

    /**
     * Port 1 is not the server's port, so the probe fails while the API server keeps running.
     */
    fun offline() {
        Constants.PROBE_PORT = 1
    }

    /** The next request to the endpoint, as sent. */
    fun request(endpoint: String): RecordedRequest {
        // Requests to other endpoints that are taken off the queue while polling are dropped, so
        // endpoints must be read in the order the app sends them.
        var request: RecordedRequest? = null
        until {
            request = server.takeRequest(10, TimeUnit.MILLISECONDS)
            request?.requestUrl?.pathSegments?.last() == endpoint
        }
        return request!!
    }

    /**
     * Fails with "timed out" after 10 s of real time. Each round runs 10 ms of main-looper time
     * and sleeps 10 ms, so replies from network threads can be posted and handled.
     */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Waits for a snackbar with the text (an earlier one may still be leaving). */
    fun untilSnackbar(activity: Activity, text: String) = until {
        val found = ArrayList<View>()
        // findViewsWithText also matches case-insensitively and on part of the text, so the id and
        // exact-text check keep only a snackbar label with exactly this text.
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.any { it.id == com.google.android.material.R.id.snackbar_text && (it as TextView).text.toString() == text }
    }

    /**
     * The UserName and UserID here are the values later checked in request bodies as username and
     * empId.
     */
    fun saveUser() = PreferenceManager.setUser(app, Gson().fromJson(
        """{"UserName":"ExD-101","UserID":"101","Name":"Ahmed Khan","Designation":"Engineer"}""",
        User::class.java))

    /**
     * setup() takes the activity through create, start and resume, so it is visible and resumed.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Home with its dashboard answered, opened at the bottom bar's item. */
    fun homeAt(item: Int): HomeActivity {
        // The dashboard is answered first because Home asks for it on opening.
        saveUser()
        reply("getDashboardInfo", """{"isSuccessful":true,"date":"16-Dec-2026","checkInTime":"Pending","checkOutTime":"Pending"}""")
        val home = launch(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = item
        // The bottom bar's item ids are used as destination ids, so this waits until the selected
        // item's screen is current.
        until { destination(home) == item }
        return home
    }

    fun navHost(home: HomeActivity) =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    fun destination(home: HomeActivity) = navHost(home).navController.currentDestination!!.id

    /** The view of the screen that the navigation host shows. */
    fun shown(home: HomeActivity): View {
        val screen = (navHost(home).navController.currentDestination as FragmentNavigator.Destination).className
        // The fragment transaction completes later on the main looper. Waiting for the primary
        // fragment to match the destination's class keeps the previous screen's view from being
        // returned.
        until { navHost(home).childFragmentManager.primaryNavigationFragment?.javaClass?.name == screen }
        return navHost(home).childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The next screen of the app that the activity starts (the permission prompt is passed over). */
    fun untilStarted(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents without a component are
        // dropped while waiting.
        until { intent = nextStarted(activity); intent?.component != null }
        return intent!!
    }
}
