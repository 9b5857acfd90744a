/*
 * Shows contacts in a filterable list and marks each one that is already responsible for a given
 * checklist item. setList keeps the full list and copies it into a separate filtered list;
 * setFilter rebuilds that filtered list from the full one, and the row count and rows always come
 * from the filtered list. While binding each row, the adapter asks the shared Realm whether a
 * Responsible record links the checklist item to that contact, and a row click passes the
 * contact's uuid to the listener.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.viewholders.ReportContactViewHolder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AdapterContactResponsibleScreen extends RecyclerView.Adapter<ReportContactViewHolder> {
    /**
     * The list as last given to setList; it is held by reference, not copied, and it is the source
     * every filter pass starts from.
     */
    private List<ContactDetail> contactDetailList = new ArrayList<>();
    /**
     * The rows shown on screen, kept as this adapter's own list so that filtering clears and
     * refills it without touching the caller's list.
     */
    private List<ContactDetail> filteredContactDetailList = new ArrayList<>();
    private OnItemContactClickListener listener;
    /**
     * Paired with each contact's uuid in the Responsible lookup, so this decides which rows show
     * as checked.
     */
    private String checklistItemUuid;
    /**
     * Queried on every bind, so the Realm must stay open and belong to the thread that binds
     * views, since Realm instances are tied to the thread that opened them.
     */
    private Realm globalRealm;

    public AdapterContactResponsibleScreen(String checklistUuid, OnItemContactClickListener listener, Realm realm) {
        this.checklistItemUuid = checklistUuid;
        this.listener = listener;
        globalRealm = realm;
    }

    /**
     * Set the contact list and filtered contact list.
     */
    public void setList(List<ContactDetail> contacts) {
        contactDetailList = contacts;
        filteredContactDetailList.clear();
        filteredContactDetailList.addAll(contactDetailList);
        notifyDataSetChanged();
    }

    /**
     * Filter contacts by name or contact detail type
     *
     * @param filter text to search for, ignoring case
     */
    public void setFilter(String filter) {
        // A null or empty filter restores the full list. Any other filter keeps a contact when
        // either its name or its contact detail type matches, and keeps the full list's order.
        if (filter == null || filter.isEmpty()) {
            filteredContactDetailList.clear();
            filteredContactDetailList.addAll(contactDetailList);
        } else {
            filteredContactDetailList.clear();
            for (ContactDetail contact : contactDetailList) {
                if (CommonUtils.containsIgnoreCase(contact.getName(), filter) || CommonUtils.containsIgnoreCase(contact.getContactDetailType(), filter)) {
                    filteredContactDetailList.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * On create view
     */
    @Override
    public ReportContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_section, parent, false);
        return new ReportContactViewHolder(contactView);
    }

    /**
     * OnBindViewHolder - Binds the contact data to each row, marks contacts
     * that are responsible for the checklist item and sets the click listener
     */
    @Override
    public void onBindViewHolder(final ReportContactViewHolder viewHolder, int position) {
        // The position indexes the filtered list, never the full one; a null entry skips binding
        // and leaves the row as it was.
        final ContactDetail contactDetail = filteredContactDetailList.get(position);
        if (contactDetail != null) {
            viewHolder.getTextViewContactName().setText(contactDetail.getName());
            viewHolder.getTextViewContactDescription().setText(contactDetail.getJobDescription());
            // Counts Responsible records that have both this checklist item uuid and this
            // contact's uuid; any count above zero marks the contact as responsible.
            long count = globalRealm.where(Responsible.class)
                    .equalTo("checklistItemUuid", checklistItemUuid)
                    .equalTo("contactDetailUuid", contactDetail.getUuid())
                    .count();
            // Both branches set the background and the check image, because a recycled row may
            // still show the other state. INVISIBLE keeps the image's space, so rows stay aligned.
            if (count == 0) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_background_ncheck_contact));
                viewHolder.getmImageView().setVisibility(View.INVISIBLE);
            } else {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_background_check_contact));
                viewHolder.getmImageView().setVisibility(View.VISIBLE);
            }


            // The click reports the uuid of the contact bound here, not the row position, so it
            // stays correct after the filter changes.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClickedItemContact(contactDetail.getUuid());
                }
            });
        }
    }


    /**
     * Return filtered contact list size
     */
    @Override
    public int getItemCount() {
        return CommonExtensionsKt.isNullOrEmpty(filteredContactDetailList) ? 0 : filteredContactDetailList.size();
    }

    /**
     * Interface to receive click events on contact items
     */
    public interface OnItemContactClickListener {

        public void onClickedItemContact(String id);

        public void onCallPhone(String phone);
    }

}
