/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.github.CymChad:BaseRecyclerViewAdapterHelper),
 * which no registry serves. A small stand-in written from this app's callers: only the members the app
 * calls. Added to a RecyclerView as an OnItemTouchListener, it maps taps on a row to onItemClick, taps on
 * a child registered with BaseViewHolder.addOnClickListener to onItemChildClick, and long presses on a
 * row to onItemLongClick. Positions are the rows' layout positions.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Unlike the library's listener, this one never marks the touched row or child as pressed, so rows
 * get no press feedback from it.
 */
@SuppressWarnings("rawtypes")
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;
    private View mPressedView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    private BaseViewHolder pressedHolder() {
        if (mPressedView == null) {
            return null;
        }
        BaseViewHolder holder = (BaseViewHolder) mRecyclerView.getChildViewHolder(mPressedView);
        return holder == null || holder.getLayoutPosition() == RecyclerView.NO_POSITION ? null : holder;
    }

    private boolean isUnder(View child, MotionEvent e) {
        for (View v = child; v != mRecyclerView; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        mRecyclerView.offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mPressedView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            BaseViewHolder holder = pressedHolder();
            if (holder == null || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return false;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) mRecyclerView.getAdapter();
            int position = holder.getLayoutPosition();
            for (int id : holder.getChildClickViewIds()) {
                View child = mPressedView.findViewById(id);
                if (child != null && child.isEnabled() && isUnder(child, e)) {
                    onItemChildClick(adapter, child, position);
                    return true;
                }
            }
            onItemClick(adapter, mPressedView, position);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BaseViewHolder holder = pressedHolder();
            if (holder != null && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                onItemLongClick((BaseQuickAdapter) mRecyclerView.getAdapter(), mPressedView, holder.getLayoutPosition());
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
