/*
 * Backs an autocomplete list of Coach entries and supplies a Filter that matches the typed text,
 * ignoring case, against the start of any space-separated word of each coach's label, with
 * parentheses removed. Filtering always searches allCoaches, which is a copy taken at
 * construction. publishResults rewrites the adapter's own contents through clear and add. getView
 * reads coaches, the list handed to the superclass.
 */
package app.academy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norvirex.academy.R;
import com.norvirex.academy.model.Coach;

import java.util.ArrayList;
import java.util.List;

public class CoachAdapter extends ArrayAdapter<Coach> {
    public Context context;
    public List<Coach> filteredCoaches;
    public List<Coach> coaches;
    /**
     * Full set kept apart from the displayed list, so a later, shorter query can still find
     * coaches that an earlier pass removed from view.
     */
    public List<Coach> allCoaches;

    public CoachAdapter(Context context, int resource, int textViewResourceId
            , List<Coach> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.coaches = objects;
        this.allCoaches = new ArrayList<>(objects);
        this.filteredCoaches = new ArrayList<>();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * getFilter hands out this one instance every time.
     */
    public Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The label is the text placed in the input once a suggestion is picked.
            return ((Coach) resultValue).getLabel();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint skips matching and returns the whole allCoaches list. An empty
            // string goes through the loop instead, where every label starts with it, so every
            // coach matches.
            if (constraint != null) {
                // A new list each pass: publishResults may still be reading the previous one.
                filteredCoaches = new ArrayList<>();
                String word;
                for (Coach coach : allCoaches) {
                    word = coach.getLabel().toLowerCase();
                    // Example: the label "North Field (East)" becomes "north field east", so
                    // typing "ea" matches through its third word. The break keeps a coach from
                    // being added once per matching word.
                    if(word.contains(" ")){
                        // match the start of any word of the label
                        word = word.replace("(","").replace(")","");
                        String[] words = word.split(" ");
                        for (String w : words){
                            if(w.startsWith(constraint.toString().toLowerCase())){
                                filteredCoaches.add(coach);
                                break;
                            }
                        }
                    }else if (word.startsWith(constraint.toString().toLowerCase()))
                        filteredCoaches.add(coach);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredCoaches;
                filterResults.count = filteredCoaches.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                filterResults.values = allCoaches;
                filterResults.count = allCoaches.size();
                return filterResults;
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            List<Coach> filterList = (ArrayList<Coach>) results.values;
            // With no matches, the entries already shown are left as they were and the view is
            // only invalidated.
            if (results != null && results.count > 0) {
                clear();
                for (Coach obj : filterList) {
                    add(obj);
                    notifyDataSetChanged();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.raw_autocomplete_city_item, parent, false);
        } else {
            view = convertView;
        }

        // position indexes coaches, the list the superclass shows and publishResults refills.
        Coach coach = coaches.get(position);
        if (coach != null) {
            // If the inflated or recycled row has no view with the text1 id, the label is simply
            // not set.
            com.norvirex.android.view.TextView tvName = view.findViewById(android.R.id.text1);

            if (tvName!=null) {
                tvName.setText(coach.getLabel());
            }
        }
        return view;
    }
}
