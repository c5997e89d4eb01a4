/*
 * Returns the chosen players to the calling screen under the key extra_selected_player with
 * RESULT_OK and closes it. With no adapter or an empty selection, the tap does nothing.
 */
package app.academy.core.videoui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.academy.videoanalysis.SelectPlayersActivity

class SelectPlayersDoneListener(val activity: SelectPlayersActivity) : View.OnClickListener {


    override fun onClick(view: View?) {
        if (activity.studentAdapter != null) {
            if (activity.studentAdapter!!.selectedPlayers.size > 0) {
                val intent = Intent()
                intent.putParcelableArrayListExtra("extra_selected_player", activity.studentAdapter!!.selectedPlayers)
                activity.setResult(AppCompatActivity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }
}
