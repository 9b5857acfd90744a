/*
 * Caches the views of another participant's media chat row: the image and progress bar for the
 * glide load, the time, the author, and the header_letter view. That view shows the first letter
 * of the sender's name, or an asterisk when the name is blank.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R

class ViewHolderParticipantMediaMessage(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivPhotoToLoad: AppCompatImageView = itemView.findViewById<View>(R.id.ivPhotoToLoad) as AppCompatImageView
    val pbPhotoProgress: ProgressBar = itemView.findViewById<View>(R.id.pbPhotoProgress) as ProgressBar
    val tvTime: AppCompatTextView = itemView.findViewById<View>(R.id.tvTime) as AppCompatTextView
    val tvAuthor: AppCompatTextView = itemView.findViewById<View>(R.id.tvAuthor) as AppCompatTextView
    val tvLetter: AppCompatTextView = itemView.findViewById<View>(R.id.header_letter) as AppCompatTextView
}
