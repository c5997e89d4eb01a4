/*
 * Toggles a student's selection when a row in the player picker is tapped. The row's isPresent
 * flag and the adapter's selectedPlayers list are changed together. The list is then redrawn and
 * the done button is shown.
 */
package app.academy.core.videoui

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.SelectPlayersActivity
import com.norvirex.android.view.Button
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

class PlayerToggleListener(val activity: SelectPlayersActivity) : OnItemClickListener() {
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val studentAdapter = activity.studentAdapter!!
        if (studentAdapter.data[position].isPresent != null && studentAdapter.data[position].isPresent == 1) {
            val playerId = studentAdapter.data[position].studentId

            // Only the first entry with the same studentId is removed, and the break stops the
            // loop before any shifted index is read.
            for (i in 0 until studentAdapter.selectedPlayers.size) {
                if (studentAdapter.selectedPlayers[i].studentId == playerId) {
                    studentAdapter.selectedPlayers.removeAt(i)
                    break
                }
            }

            studentAdapter.data[position].isPresent = 0

            studentAdapter.hideSelectionIndicator(view)
        } else {
            studentAdapter.selectedPlayers.add(studentAdapter.data[position])
            studentAdapter.showSelectionIndicator(view)

            studentAdapter.data[position].isPresent = 1

        }

        // The rebind reads isPresent in convert, so the flag set above decides which rows show the
        // indicator; the done button is shown even when the selection has just become empty.
        studentAdapter.notifyDataSetChanged()
        val btnDone = activity.findViewById<Button>(R.id.btnDone)
        btnDone.visibility = View.VISIBLE
    }
}
