/*
 * Stand-in for AlphabetIndex-Fast-Scroll-RecyclerView (in.myinnos:alphabetsindexfastscrollrecycler, not served by
 * any registry). A small stand-in written from this app's callers: only the members the app calls. When the adapter
 * is a SectionIndexer it draws the sections in a bar on the right edge; touching a section scrolls to it.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private boolean indexBarVisible = true;
    private boolean highlightVisible;
    private int indexBarColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private int highlightTextColor = Color.BLACK;
    private int currentSection = -1;
    private boolean scrolling;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setIndexBarVisibility(boolean shown) {
        indexBarVisible = shown;
        invalidate();
    }

    public void setIndexBarHighLateTextVisibility(boolean shown) {
        highlightVisible = shown;
        invalidate();
    }

    public void setIndexbarHighLateTextColor(String color) {
        highlightTextColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarColor(String color) {
        indexBarColor = Color.parseColor(color);
        invalidate();
    }

    private Object[] sections() {
        if (!indexBarVisible || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        if (sections == null || sections.length == 0) {
            return null;
        }
        float margin = 5 * density;
        float width = 20 * density;
        bar.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
        return sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        paint.setColor(indexBarColor);
        paint.setAlpha(153);
        canvas.drawRoundRect(bar, 5 * density, 5 * density, paint);
        float sectionHeight = bar.height() / sections.length;
        paint.setTextSize(Math.min(12 * density, sectionHeight));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sections.length; i++) {
            boolean highlighted = highlightVisible && i == currentSection;
            paint.setColor(highlighted ? highlightTextColor : textColor);
            paint.setFakeBoldText(highlighted);
            float baseline = bar.top + sectionHeight * i + (sectionHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), baseline, paint);
        }
        paint.setFakeBoldText(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null
                && bar.contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        Object[] sections = sections();
        if (action == MotionEvent.ACTION_DOWN && sections != null && bar.contains(event.getX(), event.getY())) {
            scrolling = true;
        }
        if (!scrolling) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
            currentSection = -1;
        } else if (sections != null) {
            int section = (int) ((event.getY() - bar.top) / (bar.height() / sections.length));
            currentSection = Math.max(0, Math.min(section, sections.length - 1));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(currentSection);
            if (getLayoutManager() != null && position >= 0) {
                getLayoutManager().scrollToPosition(position);
            }
        }
        invalidate();
        return true;
    }
}
