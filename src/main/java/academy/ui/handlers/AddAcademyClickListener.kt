/*
 * Opens the add-academy screen for the host's current academy and asks for a result under the
 * host's addAcademyRequestCode, so the reply comes back to the host's onActivityResult with that
 * code.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.activity.AddAcademyActivityKt

class AddAcademyClickListener(private val activity: AcademyMenuActivityKt): View.OnClickListener {
    override fun onClick(view: View) {
        val addAcademyIntent = Intent(activity, AddAcademyActivityKt::class.java)
        addAcademyIntent.putExtra("extraAcademyDetails", activity.academy)
        activity.startActivityForResult(addAcademyIntent, activity.addAcademyRequestCode)
        AppUtils.setActivityTransition(activity, true)
    }

}
