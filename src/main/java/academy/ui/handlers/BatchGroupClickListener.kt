/*
 * Reacts to taps on the edit and delete icons inside a row of the activity's group list, looking
 * up the Group at the tapped position in groupAdapter. Edit opens AddGroupActivityKt for a result,
 * passing the academy, the group, its position and an edit flag. Delete asks for confirmation and
 * passes the position to BatchGroupRemoveListener. Plain row taps do nothing.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.activity.AddGroupActivityKt
import com.norvirex.academy.model.Group

class BatchGroupClickListener(val activity: AddBatchActivityKt) : OnItemClickListener() {

    override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val group = activity.groupAdapter!!.data[position] as Group
        // Any child view other than ivEdit and ivDelete falls through with no action.
        when (view!!.id) {
            R.id.ivEdit -> {
                val intent = Intent(activity, AddGroupActivityKt::class.java)
                intent.putExtra("extraAcademyDetails", activity.academy)
                intent.putExtra("is_tournament_edit", true)
                intent.putExtra("extraGroup", group)
                intent.putExtra("position", position)
                // The outcome arrives in the activity's onActivityResult with groupRequestCode as
                // the request code.
                activity.startActivityForResult(intent, activity.groupRequestCode)
                AppUtils.setActivityTransition(activity, true)
            }
            R.id.ivDelete -> {
                AppUtils.showAlertDialog(activity, activity.getString(R.string.delete), activity.getString(R.string.delete_batch_msg),
                        activity.getString(R.string.delete), activity.getString(R.string.btn_cancel), BatchGroupRemoveListener(activity, position), true)
            }
        }
    }

    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }
}
