/*
 * Makes the privacy-policy link in the sign-up text clickable. A tap joins the portal base address
 * with the path from R.string.privacy_policy_url and opens WebViewActivity with that address under
 * "extra_url". The new screen slides up over the held sign-up screen.
 */
package app.login.auth

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.WebViewActivity
import com.norvirex.academy.login.SignUpActivity

class PrivacyPolicySpan(private val activity: SignUpActivity) : ClickableSpan() {
    override fun onClick(view: View) {
        val hostActivity = activity
        val url = StringBuilder().apply {
            append("https://portal.example")
            // The resource is appended directly after the base with no separator added, so it must
            // supply the rest of the address.
            append(activity.getString(R.string.privacy_policy_url))
        }.toString()
        val intent = Intent(hostActivity, WebViewActivity::class.java)
        intent.putExtra("extra_url", url)
        hostActivity.startActivity(intent)
        hostActivity.overridePendingTransition(R.anim.slide_up, R.anim.hold)
    }
}
