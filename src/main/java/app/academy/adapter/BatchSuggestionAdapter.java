/*
 * Supplies batch suggestions for an auto-complete field. The constructor keeps the caller's list
 * as the displayed contents and a fixed copy as the search source. The filter matches typed text
 * against that copy on the filtering thread, then publishResults rewrites the displayed list on
 * the UI thread. getView draws each displayed batch's label into the suggestion row.
 */
package app.academy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norvirex.academy.R;
import com.norvirex.academy.model.Batch;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-complete adapter for batches. A label matches when any of its space-separated words starts
 * with the typed text, ignoring case.
 */
public class BatchSuggestionAdapter extends ArrayAdapter<Batch> {
    /**
     * Used only to get the layout inflater in getView.
     */
    public Context context;
    /**
     * Replaced with a fresh list on every non-null filtering pass.
     */
    public List<Batch> filteredBatches;
    public List<Batch> batches;
    public List<Batch> allBatches;

    public BatchSuggestionAdapter(Context context, int resource, int textViewResourceId
            , List<Batch> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        // This is the same list handed to super, so clear() and add() in publishResults rewrite it
        // and getView reads from it. The caller must therefore pass a mutable list.
        this.batches = objects;
        // The filter always starts from this copy, taken at construction. Clearing and refilling
        // the adapter during filtering never shrinks the searchable set. Items added to the passed
        // list later are not searched.
        this.allBatches = new ArrayList<>(objects);
        this.filteredBatches = new ArrayList<>();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, its label is the text put into the field.
            return ((Batch) resultValue).getLabel();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns every batch. An empty constraint also matches every label,
            // because any string starts with "".
            if (constraint != null) {
                // A new list each pass: publishResults may still be reading the previous one.
                filteredBatches = new ArrayList<>();
                String word;
                // Example: typed "a" against the label "Morning (A) Batch" lowercases to "morning
                // (a) batch", loses the parentheses, splits into morning, a and batch, and matches
                // on a. A one-word label "(A)" keeps its parenthesis and does not match "a".
                for (Batch batch : allBatches) {
                    word = batch.getLabel().toLowerCase();
                    if(word.contains(" ")){
                        // match the start of any word of the label
                        word = word.replace("(","").replace(")","");
                        String[] words = word.split(" ");
                        for (String w : words){
                            // break stops at the first matching word, so a batch is added at most
                            // once.
                            if(w.startsWith(constraint.toString().toLowerCase())){
                                filteredBatches.add(batch);
                                break;
                            }
                        }
                    }else if (word.startsWith(constraint.toString().toLowerCase())) {
                            filteredBatches.add(batch);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredBatches;
                filterResults.count = filteredBatches.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                // A null constraint publishes allBatches itself, so publishResults refills the
                // adapter with every batch from construction.
                filterResults.values = allBatches;
                filterResults.count = allBatches.size();
                return filterResults;
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // On a zero count nothing is cleared, so the previous suggestions stay shown.
            List<Batch> filterList = (ArrayList<Batch>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (Batch obj : filterList) {
                    add(obj);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as it is, and only its label is rewritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.raw_autocomplete_city_item, parent, false);
        } else {
            view = convertView;
        }

        // The position counts into the current filtered contents, not into allBatches.
        Batch p = batches.get(position);
        // A null batch leaves the row as it was inflated or recycled, still showing any earlier
        // label.
        if (p != null) {
            // The item layout's text1 must be this TextView type, or the assignment throws
            // ClassCastException.
            com.norvirex.android.view.TextView tvName = view.findViewById(android.R.id.text1);

            if (tvName != null) {
                tvName.setText(p.getLabel());
            }
        }
        return view;
    }
}
