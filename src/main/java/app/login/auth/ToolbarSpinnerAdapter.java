/*
 * Adapts a list of strings for a Spinner, inflating toolbar_spinner_item_dropdown both for the
 * closed view and for each dropdown row. In every row only the name is shown, while the arrow and
 * line views are hidden. Views are recycled through a ViewHolder kept in the view's tag, so child
 * lookups happen only when a row is first inflated.
 */
package app.login.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvirex.academy.R;
import com.norvirex.android.view.TextView;

import java.util.ArrayList;
import androidx.core.content.ContextCompat;

public class ToolbarSpinnerAdapter extends BaseAdapter {
    public Context context;
    /**
     * The list is stored as given, so later changes to it show up after notifyDataSetChanged.
     */
    public ArrayList<String> items;
    public LayoutInflater inflater;

    public ToolbarSpinnerAdapter(Context context,
                                 ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // items must be non-null, or the spinner's first getCount call throws.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params from the XML, so the row
            // takes default sizing.
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.txt_name);
            holder.arrowView = convertView.findViewById(R.id.txt_arrow);
            holder.lineView = convertView.findViewById(R.id.img_line);
            convertView.setTag(holder);
        } else {
            // Every view this adapter inflates gets a ViewHolder tag, so the cast holds for
            // recycled views.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position));
        holder.arrowView.setVisibility(View.GONE);
        // The arrow color is set even though the arrow is hidden on the line above.
        holder.arrowView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
        holder.lineView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.txt_name);
            holder.arrowView = convertView.findViewById(R.id.txt_arrow);
            holder.lineView = convertView.findViewById(R.id.img_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position));
        // Same as getView except that the arrow color is not set for dropdown rows.
        holder.arrowView.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Caches the three child views of one row; as a non-static inner class it also holds a
     * reference to the adapter.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView arrowView;
        public ImageView lineView;
    }


}
