/*
 * Shows an employee's attendance dashboard and lets them mark time in and time out, tagged with
 * the device's current location. onViewCreated loads the saved user and asks the view model for
 * dashboard data. It then binds LiveData observers that fill in the times and enable or disable
 * the buttons, and starts a location provider tied to the view's lifecycle. Each location callback
 * writes latitude, longitude, the mock flag and the address into fields that the In and Out click
 * handlers read later. The provider is started last, because its callback reads homeViewModel and
 * user, which must already be assigned.
 */
package com.norvotor.hrms.ui.home.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.norvotor.hrms.R
import com.norvotor.hrms.data.model.User
import com.norvotor.hrms.ui.home.view.viewmodel.HomeViewModel
import com.norvotor.hrms.utils.LocationProvider
import com.norvotor.hrms.utils.Constants
import com.norvotor.hrms.utils.Log
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager
import com.google.android.gms.common.api.GoogleApiClient
import kotlinx.coroutines.launch

class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * Assigned in onViewCreated from PreferenceManager. The location callback reads user.userName
     * when reloading the dashboard, so this must be set before the first location update.
     */
    lateinit var user: User
    var TAG = "theHomeViewModel"
    lateinit var homeViewModel: HomeViewModel
    /**
     * Overwritten by every location update. While it is true, both buttons show location_error
     * instead of marking attendance.
     */
    var isMockLocationEnabled = false
    /**
     * Set to true when a connectivity check fails. The next successful check reloads the dashboard
     * once and then clears it.
     */
    var isDisconnected = false
    /**
     * A value of 0.0 means no fix has arrived yet. The buttons treat either coordinate being
     * exactly 0.0 as missing, so latitude 12.3 with longitude 0.0 still shows location_missing.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * Keeps this default until a connected update resolves a real address. A mark made before that
     * sends the default text.
     */
    var address = "unknown address"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called only for its side effect. When a location permission is missing it launches the
        // request, and the returned value is ignored here.
        isPermissionGranted()
        homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        // Both non-null assertions throw NullPointerException when no user has been saved, so this
        // screen expects a user to be stored already.
        user = PreferenceManager.getInstance()!!.getUser(requireContext())!!
        homeViewModel.getDashboardInfo(
            requireContext(),
            user.userName,
            requireView().findViewById<ImageView>(R.id.ivConnection)
        )
        (requireView().findViewById<TextView>(R.id.tvVersion)).text = "V 2.5"
        (requireView().findViewById<TextView>(R.id.tvUsername)).text =
            "Employee ID: " + user.userName
        (requireView().findViewById<TextView>(R.id.tvName)).text = user.name
        (requireView().findViewById<TextView>(R.id.tvDesignation)).text = user.designation
        // The image path is appended to Constants.IMAGE_BASE_URL. When the path is empty, the
        // layout's default image stays and Glide is not called.
        if (!TextUtils.isEmpty(user.image)) {
            Glide.with(requireContext())
                .load(Constants.IMAGE_BASE_URL + user.image)
                .placeholder(R.drawable.user)

                .into(requireView().findViewById<ImageView>(R.id.imageView))
        }
        // Every observer uses viewLifecycleOwner, so it stops when the view is destroyed and is
        // bound again for a new view.
        homeViewModel.date.observe(viewLifecycleOwner) {
            (requireView().findViewById<TextView>(R.id.tvDate)).text = "Date: $it"
        }
        // Each new in-time clears the remarks field. Text containing "AM" or "PM", such as "09:05
        // AM", is shown in color_app. Any other text gets color_missed.
        homeViewModel.inTime.observe(viewLifecycleOwner) {
            Log.d(TAG, "onViewCreated: inTime $it")
            requireView().findViewById<EditText>(R.id.etRemarks).setText(null)
            (requireView().findViewById<TextView>(R.id.tvTimeIn)).text = it
            if (it.contains("AM") || it.contains("PM")) {
                (requireView().findViewById<TextView>(R.id.tvTimeIn)).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_app
                    )
                )
            } else {
                (requireView().findViewById<TextView>(R.id.tvTimeIn)).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_missed
                    )
                )
            }
        }
        // Same handling as inTime, applied to the time-out label.
        homeViewModel.outTime.observe(viewLifecycleOwner) {
            Log.d(TAG, "onViewCreated: outTime $it")
            requireView().findViewById<EditText>(R.id.etRemarks).setText(null)
            (requireView().findViewById<TextView>(R.id.tvTimeOut)).text = it
            if (it.contains("AM") || it.contains("PM")) {
                (requireView().findViewById<TextView>(R.id.tvTimeOut)).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_app
                    )
                )
            } else {
                (requireView().findViewById<TextView>(R.id.tvTimeOut)).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_missed
                    )
                )
            }
        }
        // Enables or disables the In button and greys its text with color_line when disabled. It
        // also closes the keyboard, because the remarks box is left focused after a mark.
        homeViewModel.isClickIn.observe(viewLifecycleOwner) {
            hideCursor()
            Log.d(TAG, "onViewCreated: isClickIn $it")
            (requireView().findViewById<Button>(R.id.btnIn)).isEnabled = it
            (requireView().findViewById<Button>(R.id.btnIn)).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (it) R.color.color_app else R.color.color_line
                )
            )
        }
        homeViewModel.isClickOut.observe(viewLifecycleOwner) {
            hideCursor()
            Log.d(TAG, "onViewCreated: isClickOut $it")
            (requireView().findViewById<Button>(R.id.btnOut)).isEnabled = it
            (requireView().findViewById<Button>(R.id.btnOut)).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (it) R.color.color_app else R.color.color_line
                )
            )
        }
        // Checks run in order: permission (which asks again if missing), then the mock-location
        // flag, then non-zero coordinates. Only when all pass does it call markAttendance.
        requireView().findViewById<Button>(R.id.btnIn).setOnClickListener {
            if (isPermissionGranted()) {
                if (isMockLocationEnabled) {
                    Methods.showSnackBar(
                        requireActivity(),
                        getString(R.string.location_error)
                    )
                } else {
                    Log.d(
                        TAG,
                        "btnIn: latitude=$latitude longitude=$longitude address=$address "
                    )
                    if (latitude != 0.0 && longitude != 0.0) {
                        // The second argument 0 marks time in. The remarks are read when the
                        // button is clicked.
                        homeViewModel.markAttendance(
                            requireContext(), 0, latitude,
                            longitude,
                            address,
                            requireView().findViewById<EditText>(R.id.etRemarks).text.toString(),
                            requireView().findViewById<ImageView>(R.id.ivConnection)
                        )

                    } else {
                        Methods.showSnackBar(
                            requireActivity(),
                            getString(R.string.location_missing)
                        )
                    }
                }
            } else {
                Methods.showSnackBar(
                    requireActivity(),
                    getString(R.string.location_permission)
                )
            }
        }

        // Same checks as the In button, but it passes 1 to mark time out.
        requireView().findViewById<Button>(R.id.btnOut).setOnClickListener {
            if (isPermissionGranted()) {
                if (isMockLocationEnabled) {
                    Methods.showSnackBar(
                        requireActivity(),
                        getString(R.string.location_error)
                    )
                } else {
                    Log.d(
                        TAG,
                        "btnOut: latitude=$latitude longitude=$longitude address=$address "
                    )
                    if (latitude != 0.0 && longitude != 0.0) {
                        homeViewModel.markAttendance(
                            requireContext(), 1, latitude,
                            longitude,
                            address,
                            requireView().findViewById<EditText>(R.id.etRemarks).text.toString(),
                            requireView().findViewById<ImageView>(R.id.ivConnection)
                        )
                    } else {
                        Methods.showSnackBar(
                            requireActivity(),
                            getString(R.string.location_missing)
                        )
                    }
                }
            } else {
                Methods.showSnackBar(
                    requireActivity(),
                    getString(R.string.location_permission)
                )
            }
        }
        // A tap turns the cursor back on, since hideCursor turns it off after each button state
        // change and after Enter.
        requireView().findViewById<EditText>(R.id.etRemarks).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etRemarks).isCursorVisible = true
        }
        // A hardware or soft Enter key event closes the keyboard and consumes the event.
        // Everything else returns false so the EditText's default handling still runs.
        requireView().findViewById<EditText>(R.id.etRemarks).setOnEditorActionListener { v, actionId, event ->
            // IME actions deliver no key event
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                hideCursor()
                return@setOnEditorActionListener true
            }
            false
        }

        initLocationObserver()
    }

    /**
     * Registered as a field initializer so it exists before the fragment starts, which
     * registerForActivityResult requires. Results are only logged; the buttons check the
     * permissions again on each click.
     */
    val requestMultiplePermissions =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            permissions.entries.forEach {
                Log.d(TAG, "${it.key} = ${it.value}")
            }
        }

    /**
     * Receives updates from the LocationProvider built in initLocationObserver, which keeps
     * delivering them while the view lifecycle it observes is active.
     */
    private val callBackLocationUpdateObject: LocationProvider.EasyLocationCallback =
        object : LocationProvider.EasyLocationCallback {
            override fun onGoogleAPIClient(googleApiClient: GoogleApiClient, message: String) {
                Log.i(TAG, "onGoogleAPIClient: $message")
            }
            override fun onLocationUpdated(
                isMockLocation: Boolean,
                updateLatitude: Double,
                updateLongitude: Double
            ) {
                // The fields are updated before the view check, so coordinates are kept even when
                // no view is attached.
                latitude = updateLatitude
                longitude = updateLongitude
                isMockLocationEnabled = isMockLocation
                // Skips all UI work when the view is gone, because requireView would throw there.
                if (view?.findViewById<TextView>(R.id.tvLatitude) != null) {
                    requireView().findViewById<TextView>(R.id.tvLatitude)
                        .setText(updateLatitude.toString())
                    requireView().findViewById<TextView>(R.id.tvLongitude)
                        .setText(updateLongitude.toString())
                    // Runs on the main dispatcher so the view changes and snackbar below happen on
                    // the UI thread, and is cancelled with the view, so it never runs detached.
                    viewLifecycleOwner.lifecycleScope.launch {
                        val isConnected = Methods.isInternetWorking()
                        Log.i(
                            TAG,
                            "isConnected $isConnected isMockLocationEnabled $isMockLocationEnabled latitude $latitude $longitude address $address isDisconnected $isDisconnected"
                        )
                        if (isConnected) {
                            // Reloads the dashboard only on the first connected update after a
                            // disconnect, not on every update.
                            if (isDisconnected) {
                                // Any exception from the reload is logged so that it does not end
                                // this coroutine before the address is resolved.
                                try {
                                    homeViewModel.getDashboardInfo(requireContext(),user.userName,view?.findViewById<ImageView>(R.id.ivConnection))
                                } catch (e: Exception) {
                                    Log.e(TAG, "Exception=$e")
                                }
                            }
                            // The address is looked up only while online. While offline, the last
                            // resolved address or the default stays in place.
                            address = LocationProvider.getAddress(
                                requireContext(),
                                updateLatitude,
                                updateLongitude
                            )
                            isDisconnected = false
                        } else {
                            // Runs on every update that finds no connection, so the disconnected
                            // icon and the snackbar repeat as long as the device stays offline.
                            isDisconnected = true
                            view?.findViewById<ImageView>(R.id.ivConnection)?.setImageResource(R.drawable.bg_disconnect)
                            Methods.showSnackBar(
                                context as Activity, getString(R.string.internet_not_working)
                            )
                        }
                    }
                }
            }

            override fun onLocationUpdateRemoved() {
                Log.i(TAG, "onLocationUpdateRemoved")
            }
        }

    /**
     * Asks for high-accuracy fixes about every 5000 ms, accepting them as often as every 1000 ms.
     * It is called at the end of onViewCreated, after homeViewModel and user are set.
     */
    private fun initLocationObserver() {
        Log.i(TAG, "initLocationObserver")
        val locationProvider =
            LocationProvider.Builder(requireContext())
                .setInterval(5000)
                .setFastestInterval(1000)
                .setPriority(LocationProvider.PRIORITY_HIGH_ACCURACY)
                .setListener(callBackLocationUpdateObject).build()
        /**
         * Attach with the view's lifecycle, so each view's provider ends with that view
         */
        viewLifecycleOwner.lifecycle.addObserver(locationProvider)
    }

    /**
     * Returns true only when both coarse and fine location are granted. Otherwise it launches the
     * request and returns false at once, without waiting for the user's answer, so the caller must
     * be triggered again afterwards.
     */
    fun isPermissionGranted():Boolean{
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "checkPermission: PERMISSION_GRANTED")
            return true
        } else {
            Log.d(TAG, "checkPermission: request")
            requestMultiplePermissions.launch(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
            return false
    }
    /**
     * Clears focus and hides the cursor on the remarks field, then asks the input method to close
     * the soft keyboard for that window. The HIDE_NOT_ALWAYS flag leaves the keyboard open if the
     * user forced it open explicitly.
     */
    fun hideCursor() {
        requireView().findViewById<EditText>(R.id.etRemarks).clearFocus()
        requireView().findViewById<EditText>(R.id.etRemarks).isCursorVisible = false
        val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.etRemarks).applicationWindowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

}
