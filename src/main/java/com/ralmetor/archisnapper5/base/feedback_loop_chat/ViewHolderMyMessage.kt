/*
 * Caches the message, time and author text views of the current user's text chat row, so
 * fillMyChatMessage can set them on each bind without looking them up again.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R

class ViewHolderMyMessage (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvMessage: AppCompatTextView = itemView.findViewById(R.id.tvMessage)
    val tvTime: AppCompatTextView = itemView.findViewById(R.id.tvTime)
    val tvAuthor: AppCompatTextView = itemView.findViewById(R.id.tvAuthor)
}
