/*
 * Lists contact details, with edit and delete buttons only for contacts that are not yet uploaded.
 * setList swaps in a new list and redraws every row. onBindViewHolder fills name, email, phone,
 * company and role, hiding each field that is empty. Edit and delete clicks hand the bound
 * ContactDetail object to the listener.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.util.List;

/**
 * Contact adapter
 */
public class AdapterContactsList  extends RecyclerView.Adapter<AdapterContactsList.ViewHolder> {

    /**
     * Null until setList is first called; getItemCount reports zero rows in that state.
     */
    private List<ContactDetail> contactDetailList;
    private OnContactItemClickListener onContactItemClickListener;

    public AdapterContactsList(OnContactItemClickListener listener) {
        this.onContactItemClickListener = listener;
    }

    /**
     * Set contact list
     */
    public void setList(List<ContactDetail> contactDetailList) {
        // Stores the caller's list by reference, so any later change the caller makes to it is
        // only drawn after another notify.
        this.contactDetailList = contactDetailList;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads from, not a copy.
     */
    public List<ContactDetail> getContactDetailList() {
        return contactDetailList;
    }

    /**
     * On create view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_v3, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactDetail contact = contactDetailList.get(position);
        // Uploaded contacts get neither button. The edit and delete clicks each capture the
        // contact bound here, so the listener receives the object itself rather than a position.
        if (!contact.isUploaded()) {
            holder.editContact.setVisibility(View.VISIBLE);
            holder.deleteContact.setVisibility(View.VISIBLE);
            holder.editContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContactItemClickListener.onContactEditClick(contact);
                }
            });
            holder.deleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContactItemClickListener.onContactRemoveClick(contact);
                }
            });
        } else {
            // GONE removes the buttons from layout, so rows for uploaded contacts collapse their
            // space. The old click listeners can remain on a recycled holder but cannot be reached
            // while the buttons are hidden.
            holder.editContact.setVisibility(View.GONE);
            holder.deleteContact.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and "" as empty. Every field sets its visibility in
        // both branches, because a recycled row may have had that field shown or hidden.
        if (!TextUtils.isEmpty(contact.getName())) {
            holder.textViewContactName.setText(contact.getName());
            holder.textViewContactName.setVisibility(View.VISIBLE);
        } else {
            holder.textViewContactName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            holder.textViewContactMail.setText(contact.getEmail());
            holder.textViewContactMail.setVisibility(View.VISIBLE);
        } else {
            holder.textViewContactMail.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contact.getCellphoneNumber())) {
            // Despite the field's name, this view shows the cellphone number, matching the
            // text_view_contact_number id it was found by.
            holder.textViewContactDescription.setText(String.valueOf(contact.getCellphoneNumber()));
            holder.textViewContactDescription.setVisibility(View.VISIBLE);
        } else {
            holder.textViewContactDescription.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contact.getCompanyName())) {
            holder.tvCompanyName.setText(contact.getCompanyName());
            holder.tvCompanyName.setVisibility(View.VISIBLE);
        } else {
            holder.tvCompanyName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contact.getContactDetailType())) {
            holder.tvRole.setText(contact.getContactDetailType());
            holder.tvRole.setVisibility(View.VISIBLE);
        } else {
            holder.tvRole.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows before setList has been called.
        if (contactDetailList == null) return 0;
        return contactDetailList.size();
    }


    /**
     * Interface to receive edit and remove click events on contacts
     */
    public interface OnContactItemClickListener {

        public void onContactEditClick(ContactDetail contactDetail);

        public void onContactRemoveClick(ContactDetail contactDetail);
    }

    /**
     * Class ViewHolder - Encapsulate the TextView into a ViewHolder so it
     * could be created upon first instantiation and reused for the remaining instances
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Textview to display on each row
        private TextView textViewContactName, textViewContactDescription, textViewContactMail, tvCompanyName, tvRole;
        private ButtonBlueImage deleteContact, editContact;

        /**
         * Each view is looked up once when the holder is created and then reused every time the
         * row is rebound.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textViewContactName = (TextView) itemView.findViewById(R.id.text_view_contact_name);
            textViewContactDescription = (TextView) itemView.findViewById(R.id.text_view_contact_number);
            textViewContactMail = (TextView) itemView.findViewById(R.id.text_view_contact_mail);
            deleteContact = (ButtonBlueImage) itemView.findViewById(R.id.button_delete_contact);
            editContact = (ButtonBlueImage) itemView.findViewById(R.id.button_edit_contact);
            tvCompanyName = itemView.findViewById(R.id.text_view_company_name);
            tvRole = itemView.findViewById(R.id.text_view_role);
        }
    }
}
