/*
 * Tests the History screen: the month's attendance request for the saved user, row order, weekend
 * and missed colouring, the empty-list message and the month picker. Each test opens Home at the
 * history item with homeAt, then reads the request sent and the view shown.
 */
package com.norvotor.hrms

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HistoryTest : AppTest() {

    /**
     * Measures at 1080 px wide with unbounded height and then lays out, so the RecyclerView binds
     * every row and the holder at the position exists.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun historyListsCurrentMonthNewestFirstWithWeekendAndMissedColours() {
        reply("getAttendanceHistory", """{"isSuccessful":true,"data":[
            {"date":"12-Dec-2026","checkInTime":"09:00 AM","checkOutTime":"Missed","employeeId":"101"},
            {"date":"14-Dec-2026","checkInTime":"09:10 AM","checkOutTime":"06:00 PM","employeeId":"101"}]}""")
        val home = homeAt(R.id.historyFragment)
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. %02d pads the result, so March is sent as
        // "03".
        assertEquals("username=ExD-101&month=%02d&year=%d".format(now[Calendar.MONTH] + 1, now[Calendar.YEAR]),
            request("getAttendanceHistory").body.readUtf8())
        val screen = shown(home)
        assertEquals("Employee Code : ExD-101", screen.findViewById<TextView>(R.id.tvCode).text)
        val rv = screen.findViewById<RecyclerView>(R.id.rvHistory)
        until { rv.adapter?.itemCount == 2 }

        // The reply lists the earlier day first, but the later day, a Monday, is row 0, so the
        // list is newest first.
        val monday = row(rv, 0)
        assertEquals("14-Dec-2026", monday.findViewById<TextView>(R.id.tv_date).text)
        assertEquals("Mon", monday.findViewById<TextView>(R.id.tv_day).text)
        assertEquals(R.drawable.bg_item_history,
            shadowOf(monday.findViewById<LinearLayout>(R.id.layout).background).createdFromResId)
        // The Saturday row gets the weekend background. Its "09:00 AM" is in the app colour and
        // its "Missed" in the missed colour.
        val saturday = row(rv, 1)
        assertEquals("Sat", saturday.findViewById<TextView>(R.id.tv_day).text)
        assertEquals(R.drawable.bg_item_history1,
            shadowOf(saturday.findViewById<LinearLayout>(R.id.layout).background).createdFromResId)
        assertEquals(ContextCompat.getColor(app, R.color.color_app),
            saturday.findViewById<TextView>(R.id.tv_in).currentTextColor)
        assertEquals(ContextCompat.getColor(app, R.color.color_missed),
            saturday.findViewById<TextView>(R.id.tv_out).currentTextColor)

        screen.findViewById<ImageView>(R.id.ivBack).performClick()
        until { destination(home) == R.id.homeFragment }
    }

    @Test
    fun pickedMonthIsRequestedNoFutureMonthAndEmptyListIsSaid() {
        reply("getAttendanceHistory", """{"isSuccessful":true,"data":[]}""")
        val home = homeAt(R.id.historyFragment)
        request("getAttendanceHistory")
        untilSnackbar(home, "History list is empty.")
        val screen = shown(home)
        screen.findViewById<LinearLayout>(R.id.layoutDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // maxDate is not past now, so no future month can be picked.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        // DatePicker months are zero-based, so 10 is November. The label shows Nov and the request
        // sends month=11; the day is not sent.
        picker.updateDate(2025, 10, 3)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { screen.findViewById<TextView>(R.id.tvDate).text == "Nov - 2025" }
        assertEquals("username=ExD-101&month=11&year=2025", request("getAttendanceHistory").body.readUtf8())
    }
}
