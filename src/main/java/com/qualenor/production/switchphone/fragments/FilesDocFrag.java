/*
 * Builds its list from the group list of SelectionActivity.docFiles and wires a search field to
 * the adapter's filter. Unlike the other lists, it uses its own layout and
 * DocFoldersRecyclerAdapter rather than FilesVideoFrag.listView. Back handling is set only once
 * the view exists.
 */
package com.qualenor.production.switchphone.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.adapters.DocFoldersRecyclerAdapter;

/**
 * The document groups of SelectionActivity.docFiles, filtered by the text typed above them. A
 * group opens Docs; Back returns to MainFragment.
 */
public class FilesDocFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_folders, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.files_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DocFoldersRecyclerAdapter adapter = new DocFoldersRecyclerAdapter(getActivity(), SelectionActivity.docFiles.getDirectoryList());
        recyclerView.setAdapter(adapter);
        EditText search = view.findViewById(R.id.doc_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters by the whole current text; Android's Filter does the work
                // off the UI thread and publishes the result back on it.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called in onResume because backTo needs the created view.
        FilesVideoFrag.backTo(this, new MainFragment());
    }
}
