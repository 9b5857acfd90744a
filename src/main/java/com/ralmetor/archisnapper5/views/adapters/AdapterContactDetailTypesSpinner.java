/*
 * Backs a Spinner with RealmResults of ContactDetailType and shows each type's name in black. The
 * closed view uses item_spinner_contact_common and the dropdown rows use item_spinner_contact, so
 * the two can be styled differently. A null or empty result set counts as zero items.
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
import com.ralmetor.archisnapper5.data.models.ContactDetailType;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;

import io.realm.RealmResults;

public class AdapterContactDetailTypesSpinner extends ArrayAdapter<ContactDetailType> {

    /**
     * The same RealmResults passed to the superclass. Counts and lookups read it live, so the
     * spinner follows changes to it on the next layout pass.
     */
    private RealmResults<ContactDetailType> values;
    private LayoutInflater inflater;

    public AdapterContactDetailTypesSpinner(Context context, int textViewResourceId, RealmResults<ContactDetailType> values){
        super(context, textViewResourceId, values);
        this.values = values;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        // Guards a null or empty result set so the Spinner shows no rows instead of failing.
        if (CommonExtensionsKt.isNullOrEmpty(values)){
            return 0;
        }
        return values.size();
    }

    @Override
    public ContactDetailType getItem(int position){
        // Has no bounds or null guard, so position must be below getCount.
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View view = inflater.inflate(R.layout.item_spinner_contact_common, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_item_spinner);
        textView.setTextColor(Color.BLACK);
        textView.setText(values.get(position).getName());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Uses the dropdown layout but shows the same name and colour as getView.
        View view = inflater.inflate(R.layout.item_spinner_contact, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_item_spinner);
        textView.setTextColor(Color.BLACK);
        textView.setText(values.get(position).getName());

        return view;
    }
}
