package com.qualenor.production.switchphone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualenor.production.switchphone.R;

/**
 * Spinner adapter that shows one row per string in the array passed to the constructor.
 */
public class CustomAdapter extends BaseAdapter {
    Context context;
    String[] countryNames;
    LayoutInflater inflter;
    public CustomAdapter(Context applicationContext, String[] fullSelectionFolderOptions) { this.context = applicationContext; this.countryNames = fullSelectionFolderOptions; inflter = (LayoutInflater.from(applicationContext)); }

    /**
     * The row count follows the array length, so an empty array gives an empty spinner.
     */
    @Override public int getCount() { return countryNames.length; }

    @Override public Object getItem(int i) { return null; }

    @Override public long getItemId(int i) { return 0; }

    @Override public View getView(int position, View view, ViewGroup viewgroup) {
        view = inflter.inflate(R.layout.custom_spinner_items, null);
        TextView names = view.findViewById(R.id.textView);
        // The position indexes the constructor's array directly.
        names.setText(countryNames[position]);
        return view;
    }
}
