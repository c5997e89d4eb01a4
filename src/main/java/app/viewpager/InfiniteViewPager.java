package app.viewpager;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    /**
     * Offset added to every requested position. Returns 0 when getCount() is 0 or the adapter is not a
     * ViewPagerAdapter. getAdapter() must be non-null, since getCount() is called on it first.
     */
    private int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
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
        if (getAdapter() == null || getAdapter().getCount() == 0) {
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
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Runs after super.setAdapter and goes through setCurrentItem(int, boolean), so the wrap and offset apply to the
        // first position too.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            // no or empty adapter: move to the item directly, without the offset
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        // Wraps the index by getCount() and then adds the offset. For example, with getCount() 5
        // and offset 0, item 7 gives 2. Java % keeps the sign, so -1 stays -1.
        item = getOffsetAmount() + (item % getAdapter().getCount());
        super.setCurrentItem(item, smoothScroll);
    }
}
