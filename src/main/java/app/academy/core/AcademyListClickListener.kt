/*
 * Routes taps on the main screen's academy list. Each handler looks up the tapped academy in the
 * activity's academy adapter by position. The edit icon and a row tap both open a screen for
 * result with the academy stored under extraAcademyDetails. The delete icon opens a confirmation
 * dialog whose Delete button goes to AcademyDeleteListener.
 */
package app.academy.core

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.norvirex.academy.MainActivity
import com.norvirex.academy.R
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.activity.AddAcademyActivityKt
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Handles taps on the academy list. onItemChildClick handles the edit and delete icons, and onSimpleItemClick handles a tap on
 * the row itself.
 */
class AcademyListClickListener(private val mainActivity: MainActivity) : OnItemClickListener() {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes academyAdapter.data directly.
        val academy = mainActivity.academyAdapter!!.data[position]
        // Taps on other child views match neither branch and do nothing.
        if (view.id == R.id.ivEdit) {
            val editAcademyIntent = Intent(mainActivity, AddAcademyActivityKt::class.java)
            editAcademyIntent.putExtra("extraAcademyDetails", academy)
            // Edit uses the same request code as opening the menu in onSimpleItemClick, so results cannot be told
            // apart by code.
            mainActivity.startActivityForResult(
                editAcademyIntent,
                mainActivity.REQUEST_ADD_ACADEMY
            )
            // The transition is applied right after the screen starts, as in onSimpleItemClick.
            AppUtils.setActivityTransition(mainActivity, true)
        } else if (view.id == R.id.ivDelete) {
            // Deletion waits for confirmation, and position is captured now at tap time.
            val deleteClickListener: DialogInterface.OnClickListener =
                AcademyDeleteListener(mainActivity, academy, position)
            val message: String = mainActivity.getString(R.string.delete_academy_msg)

            // The delete string serves as both the title and the confirm label, and the only
            // listener passed is the delete one.
            AppUtils.showAlertDialog(
                mainActivity, mainActivity.getString(R.string.delete), message,
                mainActivity.getString(R.string.delete), mainActivity.getString(R.string.btn_cancel), deleteClickListener, true
            )
        }
    }

    /**
     * A tap on the row opens the academy menu with this academy attached.
     */
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // academyAdapter must be non-null and position must lie within its data, or this throws.
        val academy = mainActivity.academyAdapter!!.data[position]
        val intent = Intent(mainActivity, AcademyMenuActivityKt::class.java)
        intent.putExtra("extraAcademyDetails", academy)
        mainActivity.startActivityForResult(intent, mainActivity.REQUEST_ADD_ACADEMY)
        AppUtils.setActivityTransition(mainActivity, true)
    }
}
