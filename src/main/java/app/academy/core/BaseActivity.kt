/*
 * Base activity that gives screens a shared retry panel and a styled action-bar title.
 * showRetryView shows a retry layout in place of a content layout and wires its btnRetry button to
 * RetryClickListener. That listener swaps the two back only when the network is reachable, then
 * forwards the tap to the screen's own listener. The showNoInternet-style functions are aliases
 * over showRetryView. setTitle wraps the title in a custom typeface span whenever an action bar
 * exists.
 */
package app.academy.core

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.Button
import app.academy.widget.text.CustomTypefaceSpan
import app.common.AppUtils
import com.norvirex.academy.R
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Both ids are nullable, but the retry layout must be found and must contain a Button with id
     * btnRetry, or the cast or the !! throws.
     */
    fun showRetryView(layoutRetry: Int?, layoutNext: Int?, retryListener: View.OnClickListener? = null) {
        val viewRetry: View? = layoutRetry?.let { findViewById<View>(it) }
        val viewNext: View? = layoutNext?.let { findViewById<View>(it) }
        val btnRetry = viewRetry?.findViewById<View>(R.id.btnRetry) as Button
        btnRetry.setOnClickListener(RetryClickListener(viewRetry!!, viewNext, retryListener, btnRetry))

        viewRetry.visibility = View.VISIBLE
        viewNext?.visibility = View.GONE
    }

    // The names the screens call showRetryView by. showNoConnectionView takes the content layout first.
    fun showNoInternet(layoutRetry: Int, layoutNext: Int, retryListener: View.OnClickListener?) =
        showRetryView(layoutRetry, layoutNext, retryListener)

    fun showNoInternetLayout(layoutRetry: Int, layoutNext: Int) = showRetryView(layoutRetry, layoutNext)

    fun showNoInternetView(layoutRetry: Int, layoutNext: Int) = showRetryView(layoutRetry, layoutNext)

    fun showNoConnectionView(layoutNext: Int, layoutRetry: Int, retryListener: View.OnClickListener?) =
        showRetryView(layoutRetry, layoutNext, retryListener)

    internal class RetryClickListener(
        private val retryView: View,
        private val next: View?,
        private val listener: View.OnClickListener?,
        private val btnRetry: Button
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // With no connection the tap does nothing, so the retry view stays on screen until a
            // later tap finds a network.
            if (AppUtils.isNetworkAvailable(v.context)) {
                retryView.visibility = View.GONE
                next?.visibility = View.VISIBLE
                listener?.onClick(btnRetry)
            }
        }
    }

    /**
     * The span covers the whole title, from index 0 to its length; without a support action bar
     * the platform title is set unstyled.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val spannablePageTitle = SpannableString(title)
            val type = CustomTypefaceSpan(
                this,
                getString(R.string.font_roboto_slab_regular)
            )
            spannablePageTitle.setSpan(
                type,
                0,
                spannablePageTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(spannablePageTitle)
            val text = spannablePageTitle.toString()
            // enableMarquee receives the plain string, not the spanned title.
            AppUtils.enableMarquee(text, this)
        } else {
            super.setTitle(title)
        }
    }
}
