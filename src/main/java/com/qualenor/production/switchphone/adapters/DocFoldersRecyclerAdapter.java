/*
 * Lists document directories in a RecyclerView, each row showing a name, an icon, a size, a file
 * count and a selection checkbox. The adapter holds the full list and a displayed list, which
 * start as the same object. Binding, counting and clicks all read the displayed list, which
 * getFilter replaces with the directories whose names match a query. Toggling a checkbox writes
 * the selection into the Directory and refreshes that row's count. Tapping a row builds a Docs
 * fragment named after the directory and passes it to the hosting SelectionActivity.
 */
package com.qualenor.production.switchphone.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.fragments.Docs;
import com.qualenor.production.switchphone.fragments.MainFragment;
import com.qualenor.production.switchphone.models.Directory;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.util.ArrayList;
import java.util.List;

public class DocFoldersRecyclerAdapter extends  RecyclerView.Adapter<DocFoldersRecyclerAdapter.MyViewHolder> implements Filterable {

    /**
     * Unfiltered source list; filtering reads it but never changes it.
     */
    List<Directory> docDirectories;
    /**
     * List the rows are drawn from; a filter result replaces it.
     */
    private List<Directory> docDirectoriesFiltered;
    SelectionActivity selectionActivity;
    MainFragment frag;

    /**
     * The context must be a SelectionActivity, because row clicks call its createFrag; any other
     * context fails this cast with ClassCastException.
     */
    public DocFoldersRecyclerAdapter(Context context, List<Directory> docDirectories) {
        this.docDirectories = docDirectories; this.docDirectoriesFiltered=docDirectories;
        selectionActivity =(SelectionActivity) context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_recycler_item, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int position) {
        // All row data comes from the filtered list, so positions match what getItemCount reports.
        myViewHolder.itemName.setText(docDirectoriesFiltered.get(position).getDirectoryName());
        myViewHolder.icon.setImageDrawable(docDirectoriesFiltered.get(position).getDirectory_icon());
        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(docDirectoriesFiltered.get(position).getDirSize()));
        // While bound, the count shows the selected-file number, the same value the unchecked
        // branch shows.
        myViewHolder.total_items.setText(""+docDirectoriesFiltered.get(position).getSelectedNumberOfFiles());
        // Detach the recycled listener so setChecked does not update the previously bound item
        myViewHolder.checkBox.setOnCheckedChangeListener(null);
        myViewHolder.checkBox.setChecked(docDirectoriesFiltered.get(position).isDirectorySelected());
        // The listener captures the position of this bind and writes the new state back into that
        // Directory, so the choice survives recycling and rebinds.
        myViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking switches the count to the directory's total file number. The size text
                // is set from getDirSize in both branches, so it does not depend on the box.
                if (isChecked){
                    docDirectoriesFiltered.get(position).setSelected(true);
                    myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(docDirectoriesFiltered.get(position).getDirSize()));
                    myViewHolder.total_items.setText(""+docDirectoriesFiltered.get(position).getTotalNumberOfFile());
                }else{
                    // Unchecking stores false and returns the count to the selected-file number.
                    docDirectoriesFiltered.get(position).setSelected(false);
                    myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(docDirectoriesFiltered.get(position).getDirSize()));
                    myViewHolder.total_items.setText(""+docDirectoriesFiltered.get(position).getSelectedNumberOfFiles());
                }
            }
        });
        // A tap anywhere on the row, not only on the checkbox, opens that directory's documents.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The Docs fragment receives the directory name under the key "name".
                bundle.putString("name", docDirectoriesFiltered.get(position).getDirectoryName());
                Fragment docFrag = new Docs();
                docFrag.setArguments(bundle);
                selectionActivity.createFrag(docFrag);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so rows hidden by a query are not laid out.
        return docDirectoriesFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a background thread. The list is swapped in
                // publishResults on the main thread.
                String charString = charSequence.toString();
                // The result stays local here: the list that the main thread shows changes only
                // in publishResults. An empty query restores the original list itself, not a copy.
                List<Directory> filtered;
                if (charString.isEmpty()) {
                    filtered = docDirectories;
                } else {
                    ArrayList<Directory> filteredList = new ArrayList<>();
                    for (Directory row : docDirectories) {
                        // The match ignores case and looks for the query anywhere in the name. For
                        // example, the query "DOW" lowercases to "dow" and matches "Downloads" but
                        // not "Music".
                        if (row.getDirectoryName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Replaces the displayed list, and notifyDataSetChanged redraws every row from it.
                docDirectoriesFiltered = (ArrayList<Directory>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the five child views of main_recycler_item once per inflated row, so binding does not
     * look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        ImageView icon;
        CheckBox checkBox;
        TextView fol_size;
        TextView total_items;

        public MyViewHolder(View view) {
            super(view);
            itemName = view.findViewById(R.id.item_name);
            icon = view.findViewById(R.id.item_icon);
            checkBox = view.findViewById(R.id.selection_checkbox);
            fol_size = view.findViewById(R.id.f_size);
            total_items = view.findViewById(R.id.total_items);
        }
    }

}
