/*
 * Holds a RecyclerView footer row that exposes no views of its own.
 */
package com.ralmetor.archisnapper5.views.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ReportFooter(item: View) : RecyclerView.ViewHolder(item)
