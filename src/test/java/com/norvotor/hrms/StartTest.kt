/*
 * Tests that the splash screen waits about two seconds and then opens login, or home when a user
 * is saved. The test advances the main looper's clock by hand, so no real time passes.
 */
package com.norvotor.hrms

import android.os.Looper
import android.widget.ImageView
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashOpensLoginAfterTwoSecondsWithoutSavedUser() {
        val splash = launch(SplashActivity::class.java)
        // The first 1900 ms start nothing, and 200 ms more (2100 ms in all) start login, so the
        // delay lies between these two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextStarted(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
        // The splash image's drawable must be set by the time the test ends.
        until { splash.findViewById<ImageView>(R.id.imageView).drawable != null }
    }

    @Test
    fun splashOpensHomeForSavedUser() {
        // The user is saved before launch, so the splash finds it.
        saveUser()
        val splash = launch(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(HomeActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }
}
