/*
 * Pairs a text view with a modal ListPopupWindow anchored to it, both fed from the same item list;
 * the selected index decides the text, and the popup's item clicks write that index back before
 * the listener hears of them.
 */
package com.norvirex.android.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner drawn as a text view: it shows the selected item (String.valueOf), and a tap opens a
 * list of all items below it. Picking one selects it and calls the listener; setSelectedIndex
 * does not call the listener.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    private final ListPopupWindow popup;
    private List<?> items = new ArrayList<>();
    private int selectedIndex;
    private OnItemSelectedListener onItemSelectedListener;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of both arrays is the right or end drawable; the arrow is added only when the
        // layout set neither.
        if (getCompoundDrawables()[2] == null && getCompoundDrawablesRelative()[2] == null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        }
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        // Modal, so the popup takes all touch and key input while it is open.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection and dismissal come before the listener, so a listener that reads
                // getSelectedIndex already sees the new position.
                setSelectedIndex(position);
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(MaterialSpinner.this, position, id, items.get(position));
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    popup.show();
                }
            }
        });
    }

    /**
     * Replaces the items and selects the first one.
     */
    public <T> void setItems(List<T> items) {
        // The caller's list itself is kept and given to the adapter, not copied.
        this.items = items;
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        // An empty list leaves the text blank, and a tap then opens nothing.
        setSelectedIndex(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // When items is not empty, position must be a valid index; the text is the item's toString
        // through String.valueOf.
        setText(items.isEmpty() ? "" : String.valueOf(items.get(position)));
    }

    public <T> void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        onItemSelectedListener = listener;
    }
}
