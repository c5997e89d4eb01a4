/*
 * Validates the group form on save and, if it passes, returns a new Group to the calling screen
 * and finishes. The checks run in order: name present, name accepted by isValidInput, at least one
 * coach chip. The first failure focuses and scrolls to its field, shows a three-second bottom
 * banner and skips the later checks. On success the coaches are copied from the chips' info
 * objects, the mapping id is carried over from the group being edited, and the position is added
 * for tournament edits.
 */
package academy.ui.handlers

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddGroupActivityKt
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Group
import com.norvirex.android.chips.ChipsView
import com.norvirex.android.view.EditText
import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.orhanobut.logger.Logger

class AddGroupSaveClickListener(private val activity: AddGroupActivityKt) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.d("onChipClick: " + activity.findCachedView<ChipsView>(R.id.chipsInput)
            .chips.size)
        var isValid = true
        val position = Flashbar.Gravity.BOTTOM
        // Banner display time in milliseconds, so 3000 is three seconds.
        val duration: Long = 3000
        AppUtils.hideActivityKeyboard(activity)

        if (!AppUtils.hasText(activity.findCachedView<EditText>(R.id.edtName))) {
            activity.findCachedView<EditText>(R.id.edtName).requestFocus()
            activity.scrollToView(activity.findCachedView(R.id.edtName))
            AppUtils.showBanner(activity, position, duration, "", activity.getString(R.string.error_enter_name),
                1, true, "", null, "", null
            )
            isValid = false
        } else {
            // Trims characters up to and including space at both ends, for validation only; the
            // saved name is taken untrimmed below.
            var name = activity.findCachedView<EditText>(R.id.edtName).text.toString().trim { it <= ' ' }
            if (!AppUtils.isValidInput(name)) {
                activity.findCachedView<EditText>(R.id.edtName).requestFocus()
                activity.scrollToView(activity.findCachedView(R.id.edtName))
                AppUtils.showBanner(activity, position, duration, "", activity.getString(R.string.error_please_valid_name),
                    1, true, "", null, "", null
                )
                isValid = false
            } else if (activity.findCachedView<ChipsView>(R.id.chipsInput).chips == null
                || activity.findCachedView<ChipsView>(R.id.chipsInput).chips.isEmpty()
            ) {
                activity.findCachedView<ChipsView>(R.id.chipsInput).requestFocus()
                activity.scrollToView(activity.findCachedView(R.id.chipsInput))

                AppUtils.showBanner(activity, position, duration, "", activity.getString(R.string.error_add_coach),
                    1, true, "", null, "", null
                )
                isValid = false
            }
        }

        if (isValid) {

            var group = Group()
            var name = activity.findCachedView<EditText>(R.id.edtName)
            // Stored as typed, so leading or trailing spaces are kept even though validation used
            // the trimmed form.
            group.groupName = name.text.toString()
            val coachList = ArrayList<Coach>()
            val chipsCount = activity.findCachedView<ChipsView>(R.id.chipsInput).chips.size
            for (i in 0 until chipsCount) {
                // Every chip's info must be a Coach; any other type throws a ClassCastException.
                val coachChip = activity.findCachedView<ChipsView>(R.id.chipsInput).chips[i] as ChipsView.Chip
                val selectInstructor = coachChip.info as Coach
                // Each coach is rebuilt with only id, name and photo, with the id converted by
                // toInt.
                coachList.add(
                    Coach(
                        selectInstructor.id.toInt(),
                        selectInstructor.name,
                        selectInstructor.photo
                    )
                )
            }

            group.coaches = coachList
            // -1 when the activity has no group, as when adding a new one.
            val batchGroupMappingId = activity.group?.batchGroupMappingId ?: -1
            group.batchGroupMappingId = batchGroupMappingId

            val intent = Intent()
            intent.putExtra("extraGroup", group)
            // The caller receives "position" only for tournament edits.
            if (activity.isTournamentEdit) {
                intent.putExtra("position", activity.position)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()


        }

    }
}
