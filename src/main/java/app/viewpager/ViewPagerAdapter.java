package app.viewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclass of s.y.a.a whose overrides all consist of throw null, so calling any of them raises
 * NullPointerException. InfiniteViewPager checks for this type to decide whether to shift
 * positions.
 */
public class ViewPagerAdapter extends s.y.a.a {

    @Override
    public int c() {
        throw null;
    }

    @Override
    public boolean h(View arg0, Object arg1) {
        throw null;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) { throw null; }

    @Override public Object g(ViewGroup container, int position) { throw null; }
    @Override public float f(int position) {
        throw null;
    }
    @Override public void b(ViewGroup container) { throw null; }
    @Override public void l(ViewGroup container, int position, Object object) { throw null; }
    @Override public void m(ViewGroup container) { throw null; }
    @Override public Parcelable k() { throw null; }
    @Override public CharSequence e(int position) { throw null; }
    @Override public int d(Object object) { throw null; }
    @Override public void j(Parcelable state, ClassLoader loader) { throw null; }
    @Override public void n(DataSetObserver observer) { throw null; }
    @Override public void i(DataSetObserver observer) { throw null; }
}
