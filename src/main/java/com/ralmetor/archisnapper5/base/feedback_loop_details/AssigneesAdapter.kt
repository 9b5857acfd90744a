/*
 * Shows one row per responsible person of a checklist item: the name, falling back to "Unnamed",
 * and, when a Realm is given, a second line taken from the ContactDetail whose uuid matches the
 * item's contactDetailUuid. Without a Realm only the names appear.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.ContactDetail
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemResponsible
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.show

import io.realm.Realm

/**
 * outerRealm belongs to the caller, which must keep it open while rows can bind; the adapter never
 * closes it.
 */
class AssigneesAdapter(val data: List<CollaboratorChecklistItemResponsible>, val outerRealm: Realm? = null) : RecyclerView.Adapter<AssigneesAdapter.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAssigneeName: AppCompatTextView = itemView.findViewById(R.id.tvAssigneeName)
        val tvAssigneeDescription: AppCompatTextView = itemView.findViewById(R.id.tvAssigneeDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_assignee_v2, false))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        item?.let {
            holder.tvAssigneeName.text = it.name ?: "Unnamed"
            // Hidden first because holders are recycled, so a row without a contact uuid does not
            // keep the description of a previous item.
            holder.tvAssigneeDescription.hide()
            if (outerRealm != null) {
                it.contactDetailUuid?.let {
                    val contactDetails = outerRealm.where(ContactDetail::class.java)
                        .equalTo("uuid", it)
                        .findFirst()
                    // Uses contactDetailType, else jobDescription, else an empty string; if no
                    // record matches, the line is still shown but blank.
                    holder.tvAssigneeDescription.text =
                        contactDetails?.contactDetailType ?: contactDetails?.jobDescription ?: ""
                    holder.tvAssigneeDescription.show()
                }
            }

        }
    }
}
