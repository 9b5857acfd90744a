/*
 * Shows ChecklistPicture items in a RecyclerView. Each row has a date (hidden in new-remark mode),
 * the picture's comment or a prompt, an image, and delete and sketch buttons. Every tap goes to
 * one OnItemChecklistPictureClickListener. setList swaps in a new list and rebinds everything.
 * onBindViewHolder reads that list by position, and getItemCount reports 0 until a non-empty list
 * is set.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView адаптер для отображения списка фотографий прикрепленных к конкретной проверке встроенным способом.
 */
public class AdapterChecklistPicturesList extends RecyclerView.Adapter<AdapterChecklistPicturesList.ViewHolder> {

    /**
     * Held by reference and null until setList is called.
     */
    private List<ChecklistPicture> checklistPicturesList;

    /**
     * Receives every tap from every row and is never null-checked, so it must be non-null before
     * rows are bound.
     */
    private OnItemChecklistPictureClickListener mOnItemClickListener;

    /**
     * Fixed at construction, so every row of one adapter takes the same date branch. The
     * one-argument constructor leaves it false.
     */
    private boolean newRemark;

    /**
     * Адаптер RecylerView списка фотографий
     * @param listener нажатие на фотографию
     */
    public AdapterChecklistPicturesList(OnItemChecklistPictureClickListener listener) {
        mOnItemClickListener = listener;
    }

    public AdapterChecklistPicturesList(OnItemChecklistPictureClickListener listener, boolean newRemark) {
        // Chains to the listener constructor so the listener is set the same way in both.
        this(listener);

        this.newRemark = newRemark;
    }

    /**
     * Установка списка фотографий в адаптер
     * @param checklistPicturesList список фотографий
     */
    public void setList(List<ChecklistPicture> checklistPicturesList){
        // Replaces the list by reference and redraws all rows. Later changes made to the same list
        // object show only after another notify.
        this.checklistPicturesList = checklistPicturesList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewVisitPicturesData;
        private TextView mCommentPictures;
        private ImageView imageView;
        private ButtonBlueImage deletePhoto, sketchPhoto;
        /**
         * Captured from the layout when the holder is created, so a recycled row that showed a
         * black comment can go back to the original colours when it shows the prompt.
         */
        private ColorStateList defaultCommentColors;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewVisitPicturesData = (TextView) itemView.findViewById(R.id.text_view_internal_pictures_data);
            mCommentPictures = (TextView) itemView.findViewById(R.id.text_view_comment_pictures);
            defaultCommentColors = mCommentPictures.getTextColors();
            imageView = (ImageView) itemView.findViewById(R.id.image_pictures);
            deletePhoto = (ButtonBlueImage) itemView.findViewById(R.id.button_delete_pictures);
            sketchPhoto = (ButtonBlueImage) itemView.findViewById(R.id.button_sketch_picture);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_internal_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ChecklistPicture checklistPicture = this.checklistPicturesList.get(position);
        // A null entry binds nothing, so the holder keeps the views and listeners from its
        // previous bind.
        if (checklistPicture != null){
            if(!newRemark) {
                // With no update date, dateToString returns an empty string and the row shows a
                // blank date.
                String dataPictures = dateToString(checklistPicture.getUpdatedAt());
                holder.textViewVisitPicturesData.setText(dataPictures);
            }else{
                holder.textViewVisitPicturesData.setVisibility(View.GONE);
            }
            // Set on every bind because holders are reused across positions.
            holder.mCommentPictures.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty treats null and "" alike, so both show the prompt string. The
            // colour is set in both branches so a reused row never keeps the wrong one.
            if (!TextUtils.isEmpty(checklistPicture.getComment())) {
                holder.mCommentPictures.setText(checklistPicture.getComment());
                holder.mCommentPictures.setTextColor(Color.BLACK);
            } else {
                holder.mCommentPictures.setText(R.string.indicate_add_commit);
                holder.mCommentPictures.setTextColor(holder.defaultCommentColors);
            }

            // Load Picture from phone
            Glide.with(holder.imageView.getContext()).load(checklistPicture.getFile()).centerCrop()
                    .signature(new StringSignature(ManagerSharedPreferences.getToken()))
                    .placeholder(R.drawable.ic_placeholder_png).error(R.drawable.ic_placeholder_png)
                    .into(holder.imageView);

            // A tap anywhere on the row passes only the picture's uuid, while the other callbacks
            // get the whole ChecklistPicture.
            holder.itemView.setOnClickListener(view1 -> mOnItemClickListener.onItemPictureClick(checklistPicture.getUuid()));

            // The thumbnail decides the image's tap. If one exists it is shown and a tap calls
            // onItemImageClick. Otherwise the placeholder is shown and a tap calls
            // onDownloadPictureClick. The image's own listener takes its taps ahead of the row
            // listener.
            Bitmap thumbnail = checklistPicture.getThumbnail();
            if(thumbnail != null) {
                holder.imageView.setImageBitmap(thumbnail);
                holder.imageView.setOnClickListener(v -> mOnItemClickListener.onItemImageClick(checklistPicture));
            }else{
                holder.imageView.setImageResource(R.drawable.ic_placeholder_png);
                holder.imageView.setOnClickListener(view1 -> mOnItemClickListener.onDownloadPictureClick(checklistPicture));
            }

            // The delete and sketch buttons are rebound on every bind so that each always reports
            // the picture currently shown in its row.
            holder.deletePhoto.setOnClickListener(view1 -> mOnItemClickListener.onDeleteButtonClick(checklistPicture));

            holder.sketchPhoto.setOnClickListener(view1 -> mOnItemClickListener.onSketchButtonClick(checklistPicture));
        }

    }

    @Override
    public int getItemCount() {
        try {
            // isNullOrEmpty covers both an unset list and an empty one.
            if(CommonExtensionsKt.isNullOrEmpty(this.checklistPicturesList)) {
                return 0;
            } else {
                return this.checklistPicturesList.size();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Получение строкового значения даты
     * @param mData получаемая дата
     */
    public String dateToString(Date mData){
        // A null date gives an empty string rather than an exception.
        String dateString = "";
        if (mData != null){
            // The pattern gives a two-digit day and month and a four-digit year separated by dots.
            // A fixed English locale keeps the output independent of the device locale. A new
            // formatter is built per call, so nothing is shared between calls.
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            dateString = formatter.format(mData);
        }
        return dateString;
    }

    /**
     * Интерфейс прослушивающий нажатия на определённый объект списка фотографий
     */
    public interface OnItemChecklistPictureClickListener {
        /**
         * A row tap, identified by uuid only.
         */
        void onItemPictureClick(String uuid);
        /**
         * An image tap on a picture that has no thumbnail.
         */
        void onDownloadPictureClick(ChecklistPicture picture);
        /**
         * An image tap on a picture whose thumbnail is shown.
         */
        void onItemImageClick(ChecklistPicture picture);
        /**
         * A delete-button tap, with the picture bound to that row.
         */
        void onDeleteButtonClick(ChecklistPicture picture);
        /**
         * A sketch-button tap, with the picture bound to that row.
         */
        void onSketchButtonClick(ChecklistPicture picture);
    }
}
