/*
 * Shows the stored user's attendance for one month. It requests the current month when the view is
 * created, rebuilds the list on every historyLiveData emission, and lets a date picker choose
 * another month, which relabels the header and requests again. The observer is tied to
 * viewLifecycleOwner, so it stops when the view is destroyed.
 */
package com.norvotor.hrms.ui.history.view

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvotor.hrms.R
import com.norvotor.hrms.data.model.User
import com.norvotor.hrms.ui.history.adapter.HistoryAdapter
import com.norvotor.hrms.ui.history.view.viewmodel.HistoryViewModel
import com.norvotor.hrms.utils.Methods
import com.norvotor.hrms.utils.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HistoryFragment : Fragment(R.layout.fragment_history) {

    lateinit var historyViewModel: HistoryViewModel

    var TAG = "theHistoryViewModel"

    lateinit var user: User

    /**
     * Created once with the fragment and never updated, so it supplies both the first request and
     * the picker's starting date.
     */
    val cldr: Calendar = Calendar.getInstance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        historyViewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)

        // Calendar.MONTH is zero-based (January is 0), and the picker's monthOfYear uses the same
        // form, so both calls pass months the same way. The observer attached just after still
        // receives the result, because LiveData delivers its latest value to a new observer.
        historyViewModel.getAttendanceHistory(
            requireContext(),
            cldr[Calendar.MONTH],
            cldr[Calendar.YEAR]
        )

        historyViewModel.historyLiveData.observe(viewLifecycleOwner) {
            // The adapter below is still replaced when the list is empty, so rows from a
            // previously chosen month are cleared.
            if (it.data.isEmpty()){
                Methods.showSnackBar(requireActivity(), "History list is empty.")
            }
            // Each emission builds a new adapter and layout manager, replacing the whole list
            // rather than updating it. The rows are a reversed copy of it.data, so they appear in
            // the opposite order to the response however often the same response is delivered.
            val adapter = HistoryAdapter(requireContext(),it.data.reversed())
            val rvHistory = requireView().findViewById<RecyclerView>(R.id.rvHistory)
            rvHistory.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            rvHistory.adapter = adapter
        }

        // Requires a user saved in PreferenceManager; if either call returns null, the !! throws
        // and the fragment fails here.
        user = PreferenceManager.getInstance()!!.getUser(requireContext())!!

        requireView().findViewById<TextView>(R.id.tvCode).text = "Employee Code : ${user.userName}"
        // This first label comes from Methods.getCurrentMonthYear, and later picks overwrite it
        // using the "MMM - yyyy" pattern below.
        requireView().findViewById<TextView>(R.id.tvDate).text = Methods.getCurrentMonthYear()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<LinearLayout>(R.id.layoutDate).setOnClickListener {
            // Because cldr is never moved, the picker always opens on the day the fragment was
            // created, not on the last month picked.
            val day = cldr[Calendar.DAY_OF_MONTH]
            val month = cldr[Calendar.MONTH]
            val year = cldr[Calendar.YEAR]
            // date picker dialog
            var picker = DatePickerDialog(
                requireContext(),
                { _, year, monthOfYear, dayOfMonth ->
                    val newDate = Calendar.getInstance()
                    // The lambda's year shadows the outer one, so this is the picked date.
                    newDate.set(year, monthOfYear, dayOfMonth)
                    // Uses the default locale, so a March pick shows "Mar - " followed by the
                    // four-digit year.
                    val formatter = SimpleDateFormat("MMM - yyyy")
                    requireView().findViewById<TextView>(R.id.tvDate).text = formatter.format(newDate.time)
                    // Only month and year are sent; the picked day changes nothing but the log
                    // line.
                    historyViewModel.getAttendanceHistory(
                        requireContext(),
                        monthOfYear,
                        year
                    )
                    Log.d(TAG, "show: $dayOfMonth/$monthOfYear/$year")
                },
                year,
                month,
                day
            )
            // Prevents picking any day after now, which rules out future months.
            picker.datePicker.maxDate = Date().time
            picker.show()
        }

    }

}
