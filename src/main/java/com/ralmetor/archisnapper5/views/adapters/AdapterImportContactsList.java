/*
 * Lists contacts that can be imported, each with an add button whose click sends the row position
 * to the listener. setAllList replaces the list and redraws every row. Each row shows the name,
 * then the phone and email only when they are present, with a comma after the phone when an email
 * follows it.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.util.List;

/**
 * Adapter import (all) contact list
 */
public class AdapterImportContactsList extends RecyclerView.Adapter<AdapterImportContactsList.ViewHolder> {

    private List<ContactDetail> contactDetailList;
    private OnAddContactClickListener listener;

    public AdapterImportContactsList(OnAddContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set all contact list
     */
    public void setAllList(List<ContactDetail> contactDetailList) {
        // Stores the caller's list by reference. The positions sent by add clicks index into this
        // same list.
        this.contactDetailList = contactDetailList;
        notifyDataSetChanged();
    }

    /**
     * Create view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the cell for all contact
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_contact_v2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Bind Item
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactDetail contactDetail = contactDetailList.get(position);
        // A null entry skips binding and leaves the row's views as they were.
        if (contactDetail != null) {
            holder.buttonAddContact.setText(R.string.add);
            holder.buttonAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the position captured at bind time, not the contact, so the listener
                    // must look it up in the same list that was given to setAllList.
                    listener.onAddContactClick(position);
                }
            });
            holder.textViewContactName.setText(contactDetail.getName());

            // Null and empty strings both count as missing, for the email and the phone alike.
            boolean noMail = contactDetail.getEmail() == null || contactDetail.getEmail().isEmpty() ? true : false;
            boolean noPhone = contactDetail.getCellphoneNumber() == null || contactDetail.getCellphoneNumber().isEmpty() ? true : false;

            if (noPhone) {
                holder.textViewContactDescription.setVisibility(View.GONE);
            } else {
                // The comma only separates the phone from an email shown after it. For example,
                // phone "123" with an email shows "123,", and without an email shows "123".
                String withComma = (noMail) ? "" : ",";
                holder.textViewContactDescription.setVisibility(View.VISIBLE);
                holder.textViewContactDescription.setText(contactDetail.getCellphoneNumber() + withComma);
            }

            if (noMail) {
                holder.textViewContactMail.setVisibility(View.GONE);
            } else {
                holder.textViewContactMail.setVisibility(View.VISIBLE);
                holder.textViewContactMail.setText(contactDetail.getEmail());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows before setAllList is called, or when it was given a null or empty list.
        return CommonExtensionsKt.isNullOrEmpty(contactDetailList) ? 0 : contactDetailList.size();
    }

    /**
     * Class ViewHolder - Encapsulate the TextView into a ViewHolder so it
     * could be created upon first instantiation and reused for the remaining instances
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Textview to display on each row
        private TextView textViewContactName, textViewContactDescription, textViewContactMail;
        private ButtonBlueImage buttonAddContact;

        /**
         * Static holder: each view is found once when the holder is created and then reused on
         * every rebind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textViewContactName = (TextView) itemView.findViewById(R.id.text_view_contact_name);
            textViewContactDescription = (TextView) itemView.findViewById(R.id.text_view_contact_number);
            textViewContactMail = (TextView) itemView.findViewById(R.id.text_view_contact_mail);
            buttonAddContact = (ButtonBlueImage) itemView.findViewById(R.id.button_add_contact);
        }
    }

    public interface OnAddContactClickListener {

        public void onAddContactClick(int position);
    }
}
