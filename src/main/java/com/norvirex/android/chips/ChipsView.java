/*
 * Lays out a list of chip views and one trailing edit text in rows that wrap, like words in a
 * paragraph. The chips list is the model: addChip and removeChip change it and call
 * onChipsChanged, which rebuilds the child views so that the edit text always stays the last
 * child. onMeasure and onLayout walk the children with the same row-breaking arithmetic, so the
 * rows they compute agree.
 */
package com.norvirex.android.chips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvirex.android.chips.views.ChipsEditText;
import com.norvirex.android.view.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A chip input: one chip per {@link ChipItem} (its label and a remove mark), followed by a
 * {@link ChipsEditText} for typing, laid out in rows that wrap. The caller gives the edit text its
 * suggestion adapter and adds a chip on item click. A tap on a chip removes it while this view is
 * clickable; a tap elsewhere focuses the edit text. android:hint on this view becomes the edit
 * text's hint, and the drop-down is as wide as this view.
 */
public class ChipsView extends ViewGroup {

    /**
     * Order here is display order; onChipsChanged rebuilds the child views from it.
     */
    private final List<Chip> chips = new ArrayList<>();
    private final ChipsEditText editText;
    private final int spacing;
    private final int minEditWidth;

    public ChipsView(Context context) {
        this(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Gaps of 4dp and a minimum edit-text width of 80dp are converted to pixels once; at
        // density 2 they are 8px and 160px.
        spacing = Math.round(4 * density);
        minEditWidth = Math.round(80 * density);

        editText = new ChipsEditText(context);
        editText.setSingleLine(true);
        // getId() already holds any android:id from XML, because the View constructor reads it
        // from attrs.
        editText.setDropDownAnchor(getId());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        // Added before any chip, so it starts as the only child; chips are always inserted at
        // lower indices, which keeps it last.
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Setting a click listener also makes this view clickable, so chip taps remove chips
        // unless a caller later calls setClickable(false).
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
    }

    /**
     * Adds a chip for the item at the end and clears the typed text. A null item is ignored.
     */
    public void addChip(ChipItem item) {
        if (item == null) {
            return;
        }
        chips.add(new Chip(item));
        if (editText.length() > 0) {
            editText.setText("");
        }
        onChipsChanged(true);
    }

    public void removeChip(Chip chip) {
        chips.remove(chip);
        onChipsChanged(false);
    }

    /**
     * The chips in order. This is the live list: after changing it, call onChipsChanged.
     */
    public List<Chip> getChips() {
        return chips;
    }

    public ChipsEditText getEditText() {
        return editText;
    }

    /**
     * Shows the chips of {@link #getChips()} again; with moveCursor the cursor goes to the end of
     * the typed text.
     */
    public void onChipsChanged(boolean moveCursor) {
        // Removes every child except the last, which is the edit text, then puts each chip back at
        // its list index; with chips A and B the children end as A, B, edit text.
        removeViews(0, getChildCount() - 1);
        for (int i = 0; i < chips.size(); i++) {
            addView(chips.get(i), i);
        }
        if (moveCursor) {
            editText.setSelection(editText.length());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width bound, contentWidth is made huge so everything fits on one row; half of
        // MAX_VALUE keeps x plus a child's width from overflowing.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int contentWidth = unbounded ? Integer.MAX_VALUE / 2
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each chip may be at most the content width, so one long single-line label is
            // ellipsized instead of running past the row.
            int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
            if (child == editText) {
                // The edit text takes the rest of the row, or a new row when too little is left.
                if (x > 0 && contentWidth - x < minEditWidth) {
                    height += rowHeight + spacing;
                    x = 0;
                    rowHeight = 0;
                }
                // EXACTLY fills the rest of the row, so the overflow check below never moves the
                // edit text again; when unbounded it takes just the minimum.
                widthSpec = MeasureSpec.makeMeasureSpec(unbounded ? minEditWidth : contentWidth - x, MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child that does not fit starts a new row, but a child at the start of a row stays
            // there even if it is wider than the row.
            if (x > 0 && x + child.getMeasuredWidth() > contentWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int rowStart = 0;
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        // One pass past the last child, with child null, lays out the final row.
        for (int i = 0; i <= getChildCount(); i++) {
            View child = i < getChildCount() ? getChildAt(i) : null;
            if (child != null && child.getVisibility() == GONE) {
                continue;
            }
            // Same break test as onMeasure, with x advanced by width plus spacing in both, so rows
            // split where they were measured.
            if (child == null || (x > 0 && x + child.getMeasuredWidth() > contentWidth)) {
                layoutRow(rowStart, i, y, rowHeight);
                if (child == null) {
                    break;
                }
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
                rowStart = i;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    /**
     * Places the children from (inclusive) to (exclusive) left to right, centred in the row.
     */
    private void layoutRow(int from, int to, int top, int rowHeight) {
        int x = getPaddingLeft();
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children shorter than the row are centred vertically: a 40px chip in a 60px row
            // starts 10px down.
            int childTop = top + (rowHeight - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
        }
    }

    /**
     * The view of one chip: the item's label and a remove mark on a rounded background.
     */
    public class Chip extends TextView {

        private final ChipItem item;

        Chip(ChipItem item) {
            super(ChipsView.this.getContext());
            this.item = item;
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFE0E0E0);
            background.setCornerRadius(16 * density);
            setBackground(background);
            setPadding(Math.round(12 * density), Math.round(6 * density), Math.round(12 * density), Math.round(6 * density));
            setTextColor(0xDE000000);
            setSingleLine(true);
            // Ellipsizing in the middle keeps both the start of the label and the trailing × sign
            // visible when the chip is too narrow.
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setText(item.getLabel() + "  \u00D7");
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeChip rebuilds the children, so this chip is detached right after the
                    // tap.
                    if (ChipsView.this.isClickable()) {
                        removeChip(Chip.this);
                    }
                }
            });
        }

        public ChipItem getInfo() {
            return item;
        }

        public ChipItem getItem() {
            return item;
        }
    }
}
