package app.academy.core.videoui

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.model.Student
import com.norvirex.academy.videoanalysis.SelectPlayersActivity
import com.norvirex.android.view.Button

/**
 * Tapping a student toggles selection. isPresent == 1 marks a selected row, and selectedPlayers is
 * kept in step with that flag.
 */
class PlayerToggleListener(val activity: SelectPlayersActivity) : g.g.a.a.a.f.a() {
    override fun i(adapter: g.g.a.a.a.b<*, *>?, view: View, position: Int) {
        val studentAdapter = activity.studentAdapter!!
        if ((studentAdapter.r[position] as Student).isPresent != null && (studentAdapter.r[position] as Student).isPresent == 1) {
            val playerId = (studentAdapter.r[position] as Student).studentId

            // Removes the first entry with the same studentId, so the match is by id rather than
            // by object.
            for (i in 0 until studentAdapter.selectedPlayers.size) {
                if (studentAdapter.selectedPlayers[i].studentId == playerId) {
                    studentAdapter.selectedPlayers.removeAt(i)
                    break
                }
            }

            (studentAdapter.r[position] as Student).isPresent = 0

            studentAdapter.hideSelectionIndicator(view)
        } else {
            // Adds the student object itself, so the flag set below is also seen through
            // selectedPlayers.
            studentAdapter.selectedPlayers.add(studentAdapter.r[position] as Student)
            studentAdapter.showSelectionIndicator(view)

            (studentAdapter.r[position] as Student).isPresent = 1

        }

        studentAdapter.notifyDataSetChanged()
        val btnDone = activity.findViewById<Button>(R.id.btnDone)
        // Done is shown after any toggle, even when the selection becomes empty. Its listener then
        // ignores the tap.
        btnDone.visibility = View.VISIBLE
    }
}
