/*
 * Holds the header of the pictures section, namely its title, the empty-list message and the
 * add-picture button. They are looked up once so binding code can fill them and hook up the button
 * through the getters.
 */
package com.ralmetor.archisnapper5.views.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

public class ReportImagesHeaderViewHolder extends RecyclerView.ViewHolder{
    private Button addPictureButton;
    private TextView isPicturesEmpty;
    private TextView titleView;

    public ReportImagesHeaderViewHolder(View itemView){
        super(itemView);
        isPicturesEmpty = itemView.findViewById(R.id.text_view_empty_pictures_new_remark);
        addPictureButton = itemView.findViewById(R.id.button_add_pictures_new_remark);
        titleView = itemView.findViewById(R.id.title_view_status_pictures);
    }

    public TextView getIsPicturesEmpty() {
        return isPicturesEmpty;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Button getAddPictureButton() {
        return addPictureButton;
    }
}
