/*
 * Shows a list of pictures as RecyclerView rows. Each row has a date caption, a thumbnail, and
 * delete and sketch buttons, and taps are forwarded to OnInternalPictureClickListener with the
 * row's picture. Data comes in through setList, which replaces the list and redraws every row. The
 * isCheckListItem flag is fixed at construction and sets the mode of every row: checklist mode
 * shows a comment line and casts each entry to ChecklistPicture. Site mode hides the comment and
 * hides delete and sketch for uploaded SitePicture entries.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.graphics.Bitmap;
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
import com.ralmetor.archisnapper5.data.models.BasePictureInterface;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterInternalPicturesList extends RecyclerView.Adapter<AdapterInternalPicturesList.ViewHolder> {

    /**
     * Held by reference rather than copied, so edits the caller makes appear only after setList or
     * another notify call. Entries may be null, and a null or empty list gives zero rows.
     */
    private List<BasePictureInterface> internalPicturesList;
    private OnInternalPictureClickListener onInternalPictureClickListener;
    /**
     * When true, every non-null entry must be a ChecklistPicture, because onBindViewHolder casts
     * to it without checking.
     */
    private boolean isCheckListItem;

    public interface OnInternalPictureClickListener {
        void onDeleteClick(BasePictureInterface basePictureInterface);

        void onImageClick(BasePictureInterface basePictureInterface);

        void onDownloadIconClick(BasePictureInterface basePictureInterface);

        void onSketchClick(BasePictureInterface basePictureInterface);
    }

    public AdapterInternalPicturesList(boolean isCheckList,
                                       OnInternalPictureClickListener onInternalPictureClickListener) {
        this.isCheckListItem = isCheckList;
        this.onInternalPictureClickListener = onInternalPictureClickListener;
    }

    public List<BasePictureInterface> getInternalPicturesList() {
        return internalPicturesList;
    }

    public void setList(List<BasePictureInterface> list) {
        this.internalPicturesList = list;
        notifyDataSetChanged();
    }

    @Override
    public AdapterInternalPicturesList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_internal_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterInternalPicturesList.ViewHolder holder, int position) {
        // A null entry still takes a row; its holder is cleared so it shows nothing from an
        // earlier row.
        BasePictureInterface pictureModel = internalPicturesList.get(position);
        if (pictureModel != null) {
            // The caption prefers the update date, then the creation date, and falls back to the
            // raw uuid. For example, a picture with no updatedAt and a createdAt of 3 March 2021
            // shows 03.03.2021.
            String date = "";
            if (pictureModel.getUpdatedAt() != null) {
                date = dateToString(pictureModel.getUpdatedAt());
            } else if (pictureModel.getCreatedAt() != null) {
                date = dateToString(pictureModel.getCreatedAt());
            } else {
                date = pictureModel.getUuid();
            }
            holder.textViewInternalPicturesData.setVisibility(View.VISIBLE);
            holder.textViewInternalPicturesData.setText(date);

            // A new time-based signature on every bind makes Glide treat each request as new, so
            // the file is loaded again instead of being served from its cache for an earlier key.
            Glide.with(holder.imageView.getContext())
                    .load(pictureModel.getFile())
                    .centerCrop()
                    .signature(new StringSignature(String.valueOf(Calendar.getInstance().getTimeInMillis())))
                    .placeholder(R.drawable.ic_placeholder_png)
                    .error(R.drawable.ic_placeholder_png)
                    .into(holder.imageView);

            // In checklist mode the delete and sketch buttons are not touched here, so they keep
            // the visibility the layout gives them.
            if (isCheckListItem) {
                ChecklistPicture checklistPicture = (ChecklistPicture) pictureModel;
                holder.mCommentPictures.setVisibility(View.VISIBLE);
                // A null or empty comment shows the add-comment prompt instead of blank text.
                if (TextUtils.isEmpty(checklistPicture.getComment())) {
                    holder.mCommentPictures.setText(R.string.indicate_add_commit);
                } else {
                    holder.mCommentPictures.setText(checklistPicture.getComment());
                }
            } else {
                holder.mCommentPictures.setVisibility(View.GONE);
                boolean needToHide = false;
                if (pictureModel instanceof SitePicture && ((SitePicture) pictureModel).isUploaded()) {
                    needToHide = true;
                }
                holder.deletePhoto.setVisibility(needToHide ? View.GONE : View.VISIBLE);
                holder.sketchPhoto.setVisibility(needToHide ? View.GONE : View.VISIBLE);
            }

            // With a thumbnail, the row shows that bitmap and a tap reports onImageClick. Without
            // one, it shows the placeholder and a tap reports onDownloadIconClick.
            Bitmap bitmap = pictureModel.getThumbnail();
            if (bitmap != null){
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setOnClickListener(v -> onInternalPictureClickListener.onImageClick(pictureModel));
            }else {
                holder.imageView.setImageResource(R.drawable.ic_placeholder_png);
                holder.imageView.setOnClickListener(v -> onInternalPictureClickListener.onDownloadIconClick(pictureModel));
            }

            holder.deletePhoto.setOnClickListener(v -> onInternalPictureClickListener.onDeleteClick(pictureModel));
            holder.sketchPhoto.setOnClickListener(v -> onInternalPictureClickListener.onSketchClick(pictureModel));

        } else {
            // Cancels any pending Glide request for this view, so a late result meant for the
            // picture this holder showed before does not land in the cleared row.
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_placeholder_png);
            holder.textViewInternalPicturesData.setText("");
            // Listeners are removed so a recycled holder cannot fire callbacks for the picture it
            // showed before.
            holder.imageView.setOnClickListener(null);
            holder.deletePhoto.setOnClickListener(null);
            holder.sketchPhoto.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return CommonExtensionsKt.isNullOrEmpty(internalPicturesList) ? 0 : internalPicturesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewInternalPicturesData, mCommentPictures;
        private ImageView imageView;
        private ButtonBlueImage deletePhoto;
        private ButtonBlueImage sketchPhoto;

        public ViewHolder(View itemView) {
            super(itemView);

            this.textViewInternalPicturesData = (TextView) itemView.findViewById(R.id.text_view_internal_pictures_data);
            this.imageView = (ImageView) itemView.findViewById(R.id.image_pictures);
            this.deletePhoto = (ButtonBlueImage) itemView.findViewById(R.id.button_delete_pictures);
            this.sketchPhoto = (ButtonBlueImage) itemView.findViewById(R.id.button_sketch_picture);
            this.mCommentPictures = (TextView) itemView.findViewById(R.id.text_view_comment_pictures);

        }
    }

    /**
     * Formats as day.month.year in the English locale, so 5 July 2020 becomes 05.07.2020. A new
     * formatter is built on each call.
     */
    private String dateToString(Date date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            return dateFormat.format(date);
        } else return "-";
    }
}
