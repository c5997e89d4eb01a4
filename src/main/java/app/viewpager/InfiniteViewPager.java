package app.viewpager;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    /**
     * Offset added to every requested position. Returns 0 when c() is 0 or the adapter is not a
     * ViewPagerAdapter. getAdapter() must be non-null, since c() is called on it first.
     */
    private int getOffsetAmount() {
        if (getAdapter().c() == 0) {
            return 0;
        }
        if (getAdapter() instanceof ViewPagerAdapter) {
            ViewPagerAdapter infinitePagerAdapter = (ViewPagerAdapter) getAdapter();
            if (infinitePagerAdapter != null) {
                throw null;
            }
            throw null;
        }
        return 0;
    }

    @Override
    public int getCurrentItem() {
        if (getAdapter().c() == 0) {
            return super.getCurrentItem();
        }
        int position = super.getCurrentItem();

        if (getAdapter() instanceof ViewPagerAdapter) {
            ViewPagerAdapter infinitePagerAdapter = (ViewPagerAdapter) getAdapter();
            if (infinitePagerAdapter != null) {
                throw null;
            }
            throw null;
        }
        return position;
    }

    @Override
    public void setAdapter(s.y.a.a adapter) {
        super.setAdapter(adapter);
        // Runs after super.setAdapter and goes through x(), so the wrap and offset apply to the
        // first position too.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        x(item, false);
    }

    @Override
    public void x(int item, boolean smoothScroll) {
        if (getAdapter().c() == 0) {
            // empty adapter: move to the item directly, without the offset
            w = false;
            y(item, smoothScroll, false, 0);
            return;
        }
        // Wraps the index by c() and then adds the offset. For example, with c() 5 and offset 0,
        // item 7 gives 2. Java % keeps the sign, so -1 stays -1.
        item = getOffsetAmount() + (item % getAdapter().c());
        super.x(item, smoothScroll);
    }
}
