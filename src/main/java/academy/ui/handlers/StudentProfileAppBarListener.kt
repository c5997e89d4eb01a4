/*
 * Shows the student's title in the collapsing toolbar only once the app bar has nearly collapsed,
 * setting a Roboto Slab collapsed typeface from assets; otherwise the title is set to a single
 * space.
 */
package academy.ui.handlers

import android.graphics.Typeface
import androidx.appcompat.widget.Toolbar
import com.norvirex.academy.R
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class StudentProfileAppBarListener(private val activity: StudentProfileActivityKt) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Example: totalScrollRange 400 and toolbar height 56 give a threshold of -344, so an
        // offset of -350 shows the title and -300 blanks it.
        val scrollRange = -appBarLayout!!.totalScrollRange
        if (verticalOffset <= scrollRange + activity.findCachedView<Toolbar>(R.id.toolbar).height) {
            activity.findCachedView<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = activity.spannableText
            // The typeface is loaded again on every offset change past the threshold.
            val typeFace =
                Typeface.createFromAsset(activity.assets, activity.getString(R.string.font_roboto_slab_regular))
            activity.findCachedView<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTypeface(typeFace)
        } else {
            activity.findCachedView<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
        }
    }
}
