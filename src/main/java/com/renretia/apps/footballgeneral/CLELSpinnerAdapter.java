/*
 * Spinner adapter for a list of strings. It draws both the closed spinner and its dropdown rows
 * with the theme's spinner font color, reusing a passed view when there is one and inflating a
 * layout otherwise. Any error while binding returns null instead of a view.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CLELSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The list handed to the superclass; item text and getItem read it directly.
     */
    private List<String> _items;
    private Activity _activity;

    public CLELSpinnerAdapter(Activity context, List<String> objects) {

        // spinner_item is given to the superclass, but both view methods inflate their own
        // layouts.
        super(context, R.layout.spinner_item, objects);
        _items = objects;
        _activity = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // Inflated against the parent so its layout params apply, without attaching it.
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
            }

            TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
            // The color is set on every bind, so a reused view also gets the theme's spinner
            // color.
            tvSpinnerText.setTextColor(GUIContentHelper.getColorFromAttr(_activity, R.attr.font_color_on_spinner));
            tvSpinnerText.setText(_items.get(position));

            return convertView;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getItem(int position) {
        try {
            // An out-of-range position returns null instead of throwing.
            return _items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // The closed spinner uses spinner_picker, inflated with no parent.
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_picker, null);
            }

            TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
            tvSpinnerText.setTextColor(GUIContentHelper.getColorFromAttr(_activity, R.attr.font_color_on_spinner));
            tvSpinnerText.setText(_items.get(position));

            return convertView;

        } catch (Exception e) {
            return null;
        }
    }
}
