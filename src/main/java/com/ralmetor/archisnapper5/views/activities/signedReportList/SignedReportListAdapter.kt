/*
 * Binds signed report items into rows that show a numbered label and a formatted creation date.
 * Assigning data replaces the whole list and redraws every row, and null data shows no rows.
 */
package com.ralmetor.archisnapper5.views.activities.signedReportList

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.AppConstants
import com.ralmetor.archisnapper5.utils.extensions.dateToString
import com.ralmetor.archisnapper5.utils.extensions.inflate

class SignedReportListAdapter(initialData: List<SignedReportItem>? = null) :
    RecyclerView.Adapter<SignedReportListAdapter.ViewHolder>() {
    
    var data: List<SignedReportItem>? = initialData
        set(value) {
            field = value
            // This redraws every row, with no per-item diff.
            notifyDataSetChanged()
        }
    
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSignedReportName: AppCompatTextView =
            itemView.findViewById(R.id.tvSignedReportName)
        val tvSignedReportDate: AppCompatTextView =
            itemView.findViewById(R.id.tvSignedReportDate)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_signed_report_v2, false))
    }
    
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data?.get(position)
        // The number comes from the position, not the item, so position 0 shows the signed_report
        // text followed by 1.
        holder.tvSignedReportName.text =
            "${holder.tvSignedReportName.context.getText(R.string.signed_report)} ${position + 1}"
        // createdAt is parsed with the server date format and then shown in the form MMM dd, yyyy.
        holder.tvSignedReportDate.text =
            AppConstants.getServerDateFormat().parse(item?.createdAt).dateToString("MMM dd, yyyy")
    }
}
