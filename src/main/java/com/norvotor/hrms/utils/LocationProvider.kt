/*
 * Turns platform location fixes into calls on an EasyLocationCallback, driven by the lifecycle it
 * observes. The Builder collects the interval, priority and callback, and build() creates the
 * provider. Nothing is requested until the provider is added as an observer and its owner reaches
 * ON_RESUME. On each resume it checks the fine-location permission and registers one listener on
 * the GPS or network provider; on a pause it removes that listener and reports the removal. The
 * companion turns a point into a one-line address with the Geocoder.
 */
package com.norvotor.hrms.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.api.GoogleApiClient
import java.util.Locale

/**
 * Location updates from the platform LocationManager while its lifecycle owner is resumed and the
 * location permission is granted; removed again when the owner pauses.
 */
class LocationProvider private constructor(
    private val context: Context,
    private val interval: Long,
    private val priority: Int,
    private val callback: EasyLocationCallback
) : LifecycleEventObserver {

    /**
     * onLocationUpdated gets the fix's mock-provider flag with its coordinates, and is called on
     * the main looper that requestUpdates passes.
     */
    interface EasyLocationCallback {
        fun onGoogleAPIClient(googleApiClient: GoogleApiClient, message: String)
        fun onLocationUpdated(isMockLocation: Boolean, updateLatitude: Double, updateLongitude: Double)
        fun onLocationUpdateRemoved()
    }

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Set only after a registration went through and cleared on the next pause, so a pause after a
     * refused permission removes nothing and reports no removal.
     */
    private var requesting = false

    private val listener = LocationListener { location: Location ->
        callback.onLocationUpdated(location.isFromMockProvider, location.latitude, location.longitude)
    }

    /**
     * ON_RESUME asks again on every resume, so a permission granted while the owner is already
     * resumed takes effect only after a pause and a resume.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) requestUpdates()
        if (event == Lifecycle.Event.ON_PAUSE && requesting) {
            locationManager.removeUpdates(listener)
            requesting = false
            callback.onLocationUpdateRemoved()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // Without the permission nothing is registered and requesting stays false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) return
        // Priority 100 is high accuracy: the GPS provider while it is on.
        val provider = if (priority == PRIORITY_HIGH_ACCURACY &&
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER
        else LocationManager.NETWORK_PROVIDER
        // A minimum distance of 0 means fixes are not filtered by how far the device moved.
        locationManager.requestLocationUpdates(provider, interval, 0f, listener, Looper.getMainLooper())
        requesting = true
    }

    class Builder(private val context: Context) {
        private var interval = 10000L
        private var priority = PRIORITY_HIGH_ACCURACY
        private var callback: EasyLocationCallback? = null

        fun setInterval(interval: Long) = apply { this.interval = interval }

        /** The platform LocationManager has no fastest interval: updates come at the interval. */
        fun setFastestInterval(fastestInterval: Long) = this

        fun setPriority(priority: Int) = apply { this.priority = priority }

        fun setListener(callback: EasyLocationCallback) = apply { this.callback = callback }

        /**
         * Throws NullPointerException if setListener was never called; otherwise the defaults are
         * a 10000 ms interval and high accuracy.
         */
        fun build() = LocationProvider(context, interval, priority, callback!!)
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        /** The Geocoder's first address line for the point, or "unknown address". */
        fun getAddress(context: Context, latitude: Double, longitude: Double): String {
            // Asks for at most one result. A null or empty list gives the fallback text, and any
            // exception is logged and gives the same text.
            return try {
                Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                    ?.firstOrNull()?.getAddressLine(0) ?: "unknown address"
            } catch (e: Exception) {
                Log.e("LocationProvider", "getAddress: $e")
                "unknown address"
            }
        }
    }
}
