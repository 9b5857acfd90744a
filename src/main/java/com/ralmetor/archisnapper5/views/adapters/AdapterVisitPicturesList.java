/*
 * Shows VisitPicture items as RecyclerView cells, each with an update-time label and an image, and
 * forwards cell, delete and sketch taps to an OnItemPictureClickListener. The list comes from the
 * constructor or from setList, which redraws every row. A null list yields no items.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterVisitPicturesList extends RecyclerView.Adapter<AdapterVisitPicturesList.ViewHolder> {

    private List<VisitPicture> visitPicturesList;

    private OnItemPictureClickListener mOnItemClickListener;

    /**
     * The list is stored by reference, and it may be null until setList supplies one.
     */
    public AdapterVisitPicturesList(List<VisitPicture> mData, OnItemPictureClickListener onItemClickListener) {
        this.visitPicturesList = mData;
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setList(List<VisitPicture> list) {
        this.visitPicturesList = list;
        notifyDataSetChanged();
    }

    @Override
    public AdapterVisitPicturesList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internal_pictures, parent, false);
        return new AdapterVisitPicturesList.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterVisitPicturesList.ViewHolder holder, final int position) {
        // Each entry and its updatedAt date must be non-null, because format on a null Date
        // throws.
        VisitPicture model = visitPicturesList.get(position);
        String date = dateToString(model.getUpdatedAt());
        holder.textViewVisitPicturesData.setText(date);
        // Glide loads the picture file asynchronously and center-cropped, showing the placeholder
        // while loading and on error.
        Glide.with(holder.imageView.getContext()).load(model.getFile()).centerCrop().placeholder(R.drawable.ic_placeholder_png).error(R.drawable.ic_placeholder_png).into(holder.imageView);
        // A cell tap passes only the picture's uuid, while delete and sketch pass the whole item.
        holder.cellView.setOnClickListener(view -> mOnItemClickListener.onItemPictureClick(model.getUuid()));
        holder.imageView.setImageBitmap(model.getThumbnail());
        holder.deletePhoto.setOnClickListener((view -> mOnItemClickListener.onClickedDeleteButton(model)));
        holder.sketchPhoto.setOnClickListener((view -> mOnItemClickListener.onClickedSketchButton(model)));
    }

    @Override
    public int getItemCount() {
        return visitPicturesList == null ? 0 : visitPicturesList.size();
    }

    /**
     * The pattern gives the abbreviated month, the unpadded day and the year, then a period and
     * 12-hour time with an AM/PM marker. Locale.ENGLISH keeps the month name and marker in English
     * on any device, and a new formatter is built on each call.
     */
    public String dateToString(Date date) {
        String dateFormat = "MMM d, yyyy. hh:mm aaa";
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return formatter.format(date);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View cellView;
        private TextView textViewVisitPicturesData;
        private ImageView imageView;
        private ButtonBlueImage deletePhoto, sketchPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole inflated cell is the tap target for opening a picture.
            cellView = itemView;
            textViewVisitPicturesData = itemView.findViewById(R.id.text_view_internal_pictures_data);
            imageView = itemView.findViewById(R.id.image_pictures);
            deletePhoto = itemView.findViewById(R.id.button_delete_pictures);
            sketchPhoto = itemView.findViewById(R.id.button_sketch_picture);
        }

    }

    /**
     * The cell tap identifies the picture by uuid, while the sketch and delete callbacks get the
     * bound VisitPicture itself.
     */
    public interface OnItemPictureClickListener {
        void onItemPictureClick(String pictureId);
        void onClickedSketchButton(VisitPicture item);
        void onClickedDeleteButton(VisitPicture item);
    }
}
