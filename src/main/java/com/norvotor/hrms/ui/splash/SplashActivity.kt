/*
 * Shows a splash image, then after 2000 ms opens the login screen when no user is stored or the
 * home screen otherwise, finishing itself so Back does not return here. onDestroy clears the
 * handler, so the delayed switch never runs after the activity is gone.
 */
package com.norvotor.hrms.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.norvotor.hrms.R
import com.norvotor.hrms.ui.auth.view.LoginActivity
import com.norvotor.hrms.ui.home.view.HomeActivity
import com.norvotor.hrms.utils.PreferenceManager

class SplashActivity : AppCompatActivity() {
    /**
     * Bound to the main looper so the delayed switch runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Glide.with(this)
            .load(R.drawable.splash)
            .into(findViewById<ImageView>(R.id.imageView))


        handler.postDelayed({
            // The stored user is read when the delay ends, not when the activity is created.
            if (PreferenceManager.getInstance()!!.getUser(this) == null) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }

        }, 2000)
    }

    // Leaving the splash before the delay ends drops the pending switch to the next screen.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
