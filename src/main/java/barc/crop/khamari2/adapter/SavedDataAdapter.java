/*
 * Lists saved entries by name in a RecyclerView and supports search by name through Filterable.
 * The constructor keeps the caller's list as the displayed list and a private copy as the
 * unfiltered source. Each query filters that copy, and publishResults swaps the displayed list and
 * redraws. The adapter never changes either list in place; filtering only replaces which list is
 * displayed.
 */
package barc.crop.khamari2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.R;
import barc.crop.khamari2.model.SavedData;
import barc.crop.khamari2.utility.DatabaseHandler;
import barc.crop.khamari2.viewholder.SavedDataViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SavedDataAdapter extends RecyclerView.Adapter<SavedDataViewHolder> implements Filterable {

    private List<SavedData> listSavedData;
    /**
     * This snapshot is taken once at construction, so items the caller adds to its list later are
     * never searched.
     */
    private final List<SavedData> mArrayList;
    private final DatabaseHandler mDatabase;
    private final Context context;

    public SavedDataAdapter(Context context, List<SavedData> listSavedData) {
        this.context = context;
        this.listSavedData = listSavedData;
        // Copying keeps the source intact, so narrowing the displayed list never removes items
        // that a later, broader query should find.
        mArrayList = new ArrayList<>(listSavedData);

        mDatabase = new DatabaseHandler(context);
    }

    @Override
    public SavedDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saveddata_list_item, parent, false);
        return new SavedDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SavedDataViewHolder holder, int position) {
        // bind the data
        SavedData savedData = listSavedData.get(position);
        holder.tvName.setText(savedData.getName());

    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is made on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread, so the list is swapped only on the UI
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                List<SavedData> filteredList;
                if (charString.isEmpty()) {
                    // An empty query shows the whole copy, after which listSavedData points at the
                    // copy rather than the caller's list.
                    filteredList = mArrayList;
                } else {
                    // A new list is built so that matches are collected without touching the
                    // source copy.
                    filteredList = new ArrayList<>();
                    for (SavedData filtered : mArrayList) {
                        // Matching is case-insensitive substring search using the default locale.
                        // For example, the query "RI" matches "Rice" and "Brinjal" but not
                        // "Wheat".
                        if (filtered.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(filtered);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This unchecked cast holds because performFiltering only ever stores a
                // List<SavedData> in values.
                listSavedData = (List<SavedData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // The count follows the currently displayed, possibly filtered, list, not the source copy.
        return listSavedData.size();
    }
}
