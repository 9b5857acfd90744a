/*
 * Shows checklist-item feedback as a chat list, choosing one of four row layouts by two facts:
 * whether the entry's userId equals currentUserId and whether it has a text message. Entries sit
 * in a nullable mutable list. Replacing the list, adding an entry or removing one by id each
 * trigger a full notifyDataSetChanged refresh. getItemViewType picks a type code,
 * onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder casts that
 * holder by its itemViewType and passes it to a fill function. Media rows load an image through
 * the glide extension, using filePath before url.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.utils.extensions.formatTimeChat
import com.ralmetor.archisnapper5.utils.extensions.glide
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty

import timber.log.Timber

/**
 * currentUserId decides which entries count as the user's own; _data may be omitted, leaving an
 * empty list until data is set.
 */
class FeedbackloopObservationChatAdapter(
    _data: MutableList<CollaboratorChecklistItemFeedback>? = null, val currentUserId: Long
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * These codes must match across getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    val MY_MESSAGE = 0
    val PARTICIPANT_MESSAGE = 1
    val MY_MEDIA_MESSAGE = 2
    val PARTICIPANT_MEDIA_MESSAGE = 3

    var data: MutableList<CollaboratorChecklistItemFeedback>? = _data
        set(value) {
            // Assigning null shows an empty list, since getItemCount then returns 0.
            field = value
            notifyDataSetChanged()
        }

    fun addNewMessage(item: CollaboratorChecklistItemFeedback){
        // When data is null the item is not stored, though a refresh is still requested.
        data?.add(item)
        notifyDataSetChanged()
    }

    /**
     * Removes only the first entry with a matching id.
     */
    fun removeitemById(id: Long){
        if(!data.isNullOrEmpty()){
            for(item in data!!){
               if(item?.id != null && item.id == id){
                   data?.remove(item)
                   notifyDataSetChanged()
                   // Returning right after the removal means the loop never steps on over the list
                   // it just changed.
                   return
               }
            }
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    // Items without a text message are shown as media messages
    override fun getItemViewType(position: Int): Int {
        Timber.i("-------------------- FeedbackloopObservationChatAdapter  getItemViewType ")
        val item: CollaboratorChecklistItemFeedback? =
            data?.get(position)
        item?.let {
            // The four branches cover every combination of the two tests, so else is never reached
            // for a non-null item. Example: userId 5, currentUserId 5, message "" gives
            // MY_MEDIA_MESSAGE (2).
            return when {
                item.userId == currentUserId && !item.message.isNullOrEmpty() -> MY_MESSAGE
                item.userId != currentUserId  && !item.message.isNullOrEmpty() -> PARTICIPANT_MESSAGE
                item.userId == currentUserId && item.message.isNullOrEmpty() -> MY_MEDIA_MESSAGE
                item.userId != currentUserId  && item.message.isNullOrEmpty() -> PARTICIPANT_MEDIA_MESSAGE
                else -> super.getItemViewType(position)
            }
        }
        // Reached only when data is null or the entry is null; the default type 0 is MY_MESSAGE.
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            MY_MESSAGE -> ViewHolderMyMessage(
                parent.inflate(
                    R.layout.item_chat_my_message_v2,
                    false
                )
            )
            PARTICIPANT_MESSAGE -> ViewHolderParticipantMessage(
                parent.inflate(
                    R.layout.item_chat_participant_message_v2,
                    false
                )
            )
            MY_MEDIA_MESSAGE -> ViewHolderMyMediaMessage(
                parent.inflate(
                    R.layout.item_chat_my_media_message_v2,
                    false
                )
            )
            PARTICIPANT_MEDIA_MESSAGE -> ViewHolderParticipantMediaMessage(
                parent.inflate(
                    R.layout.item_chat_participant_media_message_v2,
                    false
                )
            )
            else -> throw IllegalArgumentException("Wrong view type")
        }

    /**
     * holder.itemViewType comes from getItemViewType, so each cast matches the holder class
     * onCreateViewHolder built. A null entry binds nothing, and the row keeps whatever it showed
     * before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: CollaboratorChecklistItemFeedback? =
            data?.get(position)
        item?.let { item ->
            when (holder.itemViewType) {
                MY_MESSAGE -> fillMyChatMessage(holder as ViewHolderMyMessage, item)
                PARTICIPANT_MESSAGE -> fillParticipantChatMessage(holder as ViewHolderParticipantMessage, item)
                MY_MEDIA_MESSAGE -> fillMyMediaMessage(holder as ViewHolderMyMediaMessage, item)
                PARTICIPANT_MEDIA_MESSAGE -> fillParticipantMediaMessage(holder as ViewHolderParticipantMediaMessage, item)
                else -> throw IllegalArgumentException("Wrong view type")
            }
        }
    }


    private fun fillMyChatMessage(holder: ViewHolderMyMessage, item: CollaboratorChecklistItemFeedback){
        // A null name shows "Unnamed" and a null message shows an empty string.
        holder.tvAuthor.text = if (item.name == null) "Unnamed" else item.name
        holder.tvMessage.text = if (item.message == null) "" else item.message
        holder.tvTime.text = formatTimeChat(item.updatedAt)
    }

    private fun fillParticipantChatMessage(holder: ViewHolderParticipantMessage, item: CollaboratorChecklistItemFeedback){
        holder.tvAuthor.text = if (item.name == null) "Unnamed" else item.name

        // A null or blank name gives "*"; otherwise the name's first character is used, so "anna"
        // becomes "A" after uppercase.
        val headerLetter = if (item.name.isNullOrBlank()) "*" else item.name?.first().toString()
        holder.tvLetter.text = headerLetter.uppercase()

        holder.tvMessage.text = if (item.message == null) "" else item.message
        holder.tvTime.text = formatTimeChat(item.updatedAt)
        holder.tvTime.text = formatTimeChat(item.updatedAt)
    }


    private fun fillMyMediaMessage(holder: ViewHolderMyMediaMessage, item: CollaboratorChecklistItemFeedback){
        holder.tvAuthor.text = if (item.name != null) item.name else "Unnamed"
        holder.tvAuthor.text = if (item.name != null) item.name else "Unnamed"
        holder.tvTime.text = formatTimeChat(item.updatedAt)
        // filePath is used when set; otherwise url. For example, filePath null and url set loads
        // url.
        holder.ivPhotoToLoad.glide(holder.pbPhotoProgress, if(item.filePath != null) item.filePath else item.url)
    }

    private fun fillParticipantMediaMessage(holder: ViewHolderParticipantMediaMessage, item: CollaboratorChecklistItemFeedback){
        holder.tvAuthor.text = if (item.name == null) "Unnamed" else item.name

        // Same letter rule as the text row, but this letter is shown as taken: "bob" gives "b".
        val headerLetter = if (item.name.isNullOrBlank()) "*" else item.name?.first().toString()
        holder.tvLetter.text = headerLetter
        holder.tvTime.text = formatTimeChat(item.updatedAt)

        holder.ivPhotoToLoad.glide(holder.pbPhotoProgress, if(item.filePath != null) item.filePath else item.url)
    }
}
