/*
 * Backs an area Spinner with a RealmList of Area, plus an extra first row for "no section". Every
 * adapter position is shifted by one against the list. Both the closed view and the dropdown build
 * a fresh row from item_spinner_area showing the area name in black.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Area;

import io.realm.RealmList;

public class AdapterAreaSpinner extends ArrayAdapter<Area> {

    /**
     * The same RealmList handed to the superclass. All counts and lookups read it live, so changes
     * to it show on the next layout pass.
     */
    private RealmList<Area> values;
    private LayoutInflater inflater;

    public AdapterAreaSpinner(Context context, int textViewResourceId, RealmList<Area> values){
        super(context, textViewResourceId, values);
        this.values = values;
        inflater = LayoutInflater.from(context);
    }

    // One extra row at position 0 for "no section"
    @Override
    public int getCount(){
        return values.size()+1;
    }

    @Override
    public Area getItem(int position){
        // Returns null for the extra row, so callers must treat null as "no section". With three
        // areas, position 2 returns values.get(1).
        return position == 0 ? null : values.get(position - 1);
    }

    @Override
    public long getItemId(int position){
        // The id is the adapter position, so the extra row has id 0 and the first area has id 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused.
        View view = inflater.inflate(R.layout.item_spinner_area, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_item_spinner);
        if (position == 0) {
            textView.setText(R.string.no_section);
        } else {
            textView.setText(values.get(position - 1).getName());
        }

        // Forces black text whatever the layout's colour.
        textView.setTextColor(Color.BLACK);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Mirrors getView except for the order of the colour and text calls, so both lists show
        // the same label for each position.
        View view = inflater.inflate(R.layout.item_spinner_area, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_item_spinner);
        textView.setTextColor(Color.BLACK);


        if (position == 0) {
            textView.setText(R.string.no_section);
        } else {
            textView.setText(values.get(position - 1).getName());
        }

        return view;
    }



}
