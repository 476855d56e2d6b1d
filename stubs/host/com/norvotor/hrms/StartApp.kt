/*
 * Stand-in for the device that hosts the app: Robolectric launches the launcher activity the way
 * Android does, against the stand-in API server of stubs/server (started here unless it runs
 * already), and prints the screen that the user lands on.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dhrms.port=8080]
 */
package com.norvotor.hrms

import android.os.Looper
import com.norvotor.hrms.ui.splash.SplashActivity
import com.norvotor.hrms.utils.Constants
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val port = System.getProperty("hrms.port", "8080").toInt()
        val server = if (listening(port)) null else
            ProcessBuilder("python3", "stubs/server/hrms_server.py", "--port", "$port").inheritIO().start()
        try {
            while (!listening(port)) Thread.sleep(100)
            Constants.BASE_URL = "http://127.0.0.1:$port/hrms-app/api/"
            Constants.IMAGE_BASE_URL = "http://127.0.0.1:$port/hrms-web/hrms/images/"
            Constants.PROBE_HOST = "127.0.0.1"
            Constants.PROBE_PORT = port

            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            println("Opened ${splash.javaClass.simpleName}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(splash).nextStartedActivity
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out android.app.Activity>, next).setup().get()
            println("Splash finished: ${splash.isFinishing}; the user lands on ${screen.javaClass.simpleName}")
        } finally {
            server?.destroy()
        }
    }

    private fun listening(port: Int) = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }
        true
    } catch (e: Exception) {
        false
    }
}
