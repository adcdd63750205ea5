/*
 * Shows an array of language names as spinner rows, inflating the custom_spinner_items layout per
 * row and writing the name at that position into its text view.
 */
package com.qualenor.production.switchphone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualenor.production.switchphone.R;

public class CustomAdapter extends BaseAdapter {
    Context context;
    String[] languageNames;
    LayoutInflater inflater;
    public CustomAdapter(Context context, String[] languageNames) { this.context = context; this.languageNames = languageNames; inflater = (LayoutInflater.from(context)); }

    /**
     * Row count is the array length, so every index from zero to length minus one reaches getView.
     */
    @Override public int getCount() { return languageNames.length; }

    @Override public Object getItem(int i) { return null; }

    @Override public long getItemId(int i) { return 0; }

    @Override public View getView(int position, View view, ViewGroup viewgroup) {
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView names = view.findViewById(R.id.textView);
        // The position indexes the array directly.
        names.setText(languageNames[position]);
        return view;
    }
}
