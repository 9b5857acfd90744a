/*
 * Lists contacts for a visit, marks which ones are already linked to it, and reports a tap with
 * the contact uuid. The adapter owns a Realm instance that is opened in the constructor, reopened
 * on attach if closed, and closed and cleared on detach, so binding works only while the adapter
 * is attached. For each bound row it counts the VisitContactDetail records that join
 * mVisitItemUuid with the contact's uuid, and any count above zero shows the row as checked.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;

import io.realm.Realm;

import java.util.List;

public class AdapterPeoplePresentContactList extends RecyclerView.Adapter<AdapterPeoplePresentContactList.ViewHolder> {

    /**
     * Owned by this adapter. It is null after detach until the next attach.
     */
    private Realm realm;
    private Context mContext;
    private List<ContactDetail> mContactDetailList;
    /**
     * Uuid of the visit whose links decide each row's checked state.
     */
    private String mVisitItemUuid;
    private OnItemClickListener mOnContactClickListener;

    public interface OnItemClickListener {
        void onItemContactClick(String contactDetailId);
    }

    public AdapterPeoplePresentContactList(
            List<ContactDetail> contactDetailList,
            Context context,
            String visitUuid,
            OnItemClickListener onItemClickListener) {
        this.realm = Realm.getDefaultInstance();
        this.mContactDetailList = contactDetailList;
        this.mOnContactClickListener = onItemClickListener;
        this.mContext = context;
        this.mVisitItemUuid = visitUuid;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
    }

    /**
     * Replaces the list by reference and rebinds all rows, which runs the Realm count again for
     * each visible contact.
     */
    public void setList(List<ContactDetail> list) {
        this.mContactDetailList = list;
        notifyDataSetChanged();
    }

    @Override
    public AdapterPeoplePresentContactList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_responsible, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterPeoplePresentContactList.ViewHolder holder, int position) {
        final ContactDetail contact = mContactDetailList.get(position);

        holder.textViewContactName.setText(contact.getName());
        holder.textViewContactDescription.setText(contact.getJobDescription());

        // Queried on every bind rather than cached, so once a row is rebound its checkmark
        // reflects links saved since the last redraw.
        long existingVisitContactDetailCount = realm.where(VisitContactDetail.class)
                .equalTo("visitUuid", mVisitItemUuid)
                .equalTo("contactDetailUuid", contact.getUuid())
                .count();

        if (existingVisitContactDetailCount == 0) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_background_ncheck_contact));
            // INVISIBLE rather than GONE keeps the checkmark's space, so checked and unchecked
            // rows have the same layout.
            holder.mImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_background_check_contact));
            holder.mImageView.setVisibility(View.VISIBLE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the uuid is passed and the adapter does not change the checked state
                // itself, so the row updates only when it is rebound.
                mOnContactClickListener.onItemContactClick(contact.getUuid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContactDetailList == null ? 0 : mContactDetailList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView textViewContactName, textViewContactDescription;
        private ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            this.textViewContactName = itemView.findViewById(R.id.text_view_contact_name);
            this.textViewContactDescription = itemView.findViewById(R.id.text_view_contact_number);
            this.mImageView = itemView.findViewById(R.id.image_checkmark_responsible);
        }
    }
}
