/*
 * Backs a ViewPager with fragments and titles added in order, kept as parallel lists so that index
 * i is both the page and its tab title. instantiateItem and destroyItem keep a weak map from
 * position to the fragment that the FragmentManager attached, which getFragment reads.
 * createTabView builds custom tab views from the same titles.
 */
package app.academy.adapter

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norvirex.academy.R
import com.norvirex.android.view.TextView
import java.lang.ref.WeakReference

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()
    /**
     * Weak references let a fragment that the FragmentManager drops be garbage-collected instead
     * of being held here.
     */
    private val fragmentRefs = SparseArray<WeakReference<Fragment>>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragmentRefs.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may return a fragment the FragmentManager already holds, such as one restored
        // after recreation, rather than the getItem instance, so the returned one is stored.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentRefs.put(position, WeakReference(fragment))
        return fragment
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun addFragmentWithArgs(fragment: Fragment, bundle: Bundle?, title: String) {
        fragment.arguments = bundle
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    fun getFragment(position: Int): Fragment? {
        // Returns null when the page was destroyed, was never instantiated, or its fragment was
        // collected.
        return fragmentRefs[position]?.get()
    }

    fun createTabView(position: Int, context: Context): View {
        val inflater = LayoutInflater.from(context)
        val customTab = inflater.inflate(R.layout.raw_custom_tab, null)
        val tvTabText = customTab.findViewById<View>(R.id.tvTabText) as TextView
        tvTabText.text = titles[position]

        if (position == 0) {
            customTab.setBackgroundResource(R.drawable.round_corner_green_fill)
            tvTabText.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        return customTab
    }
}
