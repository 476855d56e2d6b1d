/*
 * Binds a fixed list of History records to rows showing weekday, date, check-in and check-out
 * time. Rows for Saturday or Sunday get a separate background, and each time is coloured by
 * whether it reads as a clock time. Order and size come entirely from the caller's list.
 */
package com.norvotor.hrms.ui.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvotor.hrms.R
import com.norvotor.hrms.data.model.History
import com.norvotor.hrms.utils.Methods

class HistoryAdapter(val context: Context, val list: List<History>) :
    RecyclerView.Adapter<HistoryAdapter.Holder>() {

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: LinearLayout = itemView.findViewById(R.id.layout)
        var tvDay: TextView = itemView.findViewById(R.id.tv_day)
        var tvDate: TextView = itemView.findViewById(R.id.tv_date)
        var tvIn: TextView = itemView.findViewById(R.id.tv_in)
        var tvOut: TextView = itemView.findViewById(R.id.tv_out)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The weekend test below compares this value with the exact strings "Sat" and "Sun"; any
        // other result, including other casing, gets the weekday background.
        val dayName = Methods.getDayFromDate(list[position].date)
        holder.tvDay.text = dayName
        holder.tvDate.text = list[position].date
        holder.tvIn.text = list[position].checkInTime
        holder.tvOut.text = list[position].checkOutTime

        // Both branches assign a background because holders are recycled: without the else, a
        // weekday row could keep the weekend drawable from an earlier binding.
        if (dayName == "Sat" || dayName == "Sun"){
            holder.layout.background = ContextCompat.getDrawable(context, R.drawable.bg_item_history1)
        }else{
            holder.layout.background = ContextCompat.getDrawable(context, R.drawable.bg_item_history)
        }


        // A time counts as recorded when it contains "AM" or "PM": "09:12 AM" is drawn in
        // color_app, while an empty string or any text without either marker is drawn in
        // color_missed. Both branches set the colour so recycled rows do not keep an old one.
        if (list[position].checkInTime.contains("AM") || list[position].checkInTime.contains("PM")) {
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.color_app))
        }else{
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.color_missed))
        }

        // Tested independently of check-in, so a row can show a recorded check-in beside a missed
        // check-out.
        if (list[position].checkOutTime.contains("AM") || list[position].checkOutTime.contains("PM")) {
            holder.tvOut.setTextColor(ContextCompat.getColor(context, R.color.color_app))
        }else{
            holder.tvOut.setTextColor(ContextCompat.getColor(context, R.color.color_missed))
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

}
