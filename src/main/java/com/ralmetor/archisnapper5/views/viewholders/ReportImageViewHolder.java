/*
 * Holds the views of one report picture row, namely the caption text, the image, and the delete
 * and sketch buttons, all looked up once in the constructor. Binding code reads them through the
 * getters to fill the row and attach click handlers.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportImageViewHolder extends RecyclerView.ViewHolder {
    private TextView textViewVisitPicturesData;
    private ImageView imageView;
    private Button deletePhoto, sketchPhoto;

    public ReportImageViewHolder(View itemView){
        super(itemView);
        textViewVisitPicturesData = itemView.findViewById(R.id.text_view_internal_pictures_data);
        imageView = itemView.findViewById(R.id.image_pictures);
        deletePhoto = itemView.findViewById(R.id.button_delete_pictures);
        sketchPhoto = itemView.findViewById(R.id.button_sketch_picture);
    }

    public TextView getTextViewVisitPicturesData() {
        return textViewVisitPicturesData;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Button getDeletePhoto() {
        return deletePhoto;
    }

    public Button getSketchPhoto() {
        return sketchPhoto;
    }
}
