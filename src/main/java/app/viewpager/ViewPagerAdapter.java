/*
 * Declares a PagerAdapter subtype whose every override ends in throw null, so no page data, views
 * or state can come from it. It matters in this code only as the type that InfiniteViewPager tests
 * with instanceof.
 */
package app.viewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Subclass of PagerAdapter whose overrides all consist of throw null, so calling any of them raises
 * NullPointerException. InfiniteViewPager checks for this type to decide whether to shift
 * positions.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * InfiniteViewPager.setCurrentItem and getCurrentItem call getCount before their instanceof
     * checks, so with this adapter the exception is raised here first.
     */
    @Override
    public int getCount() {
        throw null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        throw null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { throw null; }

    @Override public Object instantiateItem(ViewGroup container, int position) { throw null; }
    @Override public float getPageWidth(int position) {
        throw null;
    }
    @Override public void finishUpdate(ViewGroup container) { throw null; }
    @Override public void setPrimaryItem(ViewGroup container, int position, Object object) { throw null; }
    @Override public void startUpdate(ViewGroup container) { throw null; }
    /**
     * ViewPager calls saveState and restoreState when it saves or restores its instance state.
     */
    @Override public Parcelable saveState() { throw null; }
    @Override public CharSequence getPageTitle(int position) { throw null; }
    @Override public int getItemPosition(Object object) { throw null; }
    @Override public void restoreState(Parcelable state, ClassLoader loader) { throw null; }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { throw null; }
    @Override public void registerDataSetObserver(DataSetObserver observer) { throw null; }
}
