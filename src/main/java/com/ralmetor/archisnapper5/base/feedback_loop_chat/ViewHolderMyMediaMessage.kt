/*
 * Holds the views of the current user's media chat row, looked up once by id when the holder is
 * created: the image, its loading progress bar, and the time and author texts. fillMyMediaMessage
 * in the adapter writes into them.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R

class ViewHolderMyMediaMessage(itemView: View): RecyclerView.ViewHolder(itemView) {
    val ivPhotoToLoad: AppCompatImageView = itemView.findViewById<View>(R.id.ivPhotoToLoad) as AppCompatImageView
    val pbPhotoProgress: ProgressBar = itemView.findViewById<View>(R.id.pbPhotoProgress) as ProgressBar
    val tvTime: AppCompatTextView = itemView.findViewById<View>(R.id.tvTime) as AppCompatTextView
    val tvAuthor: AppCompatTextView = itemView.findViewById<View>(R.id.tvAuthor) as AppCompatTextView
}
