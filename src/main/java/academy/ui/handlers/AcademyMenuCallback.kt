/*
 * Turns the academy-menu API reply into the menu screen's content. On error it only logs and hides
 * the progress bar. On success it fills the note text from "description" and maps each "menu"
 * entry to an AcademyMenu that it appends to the activity's menuItems. The first reply creates the
 * adapter and, after a short delay, checks the first row for help. Later replies only refresh the
 * existing adapter.
 */
package academy.ui.handlers

import android.os.Handler
import app.academy.adapter.AcademyMenuAdapter
import com.google.gson.Gson
import com.norvirex.academy.R
import com.norvirex.academy.activity.AcademyMenuActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.AcademyMenu
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_academy_menu.*
import org.json.JSONException

class AcademyMenuCallback(
        val activity: AcademyMenuActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("getAcademyStaticInfo err " + error.message)
            activity.progressBar.visibility = android.view.View.GONE
        } else {
            activity.progressBar.visibility = android.view.View.GONE
            // When baseResponse or its jsonObject is null, the ?. calls leave the description null
            // and the menu array null, so no items are added.
            val response = baseResponse?.jsonObject
            Logger.d("getAcademyStaticInfo response $response")

            try {
                activity.tvNote.text = response?.optString("description")
                val gson = Gson()
                val menuArray = response?.optJSONArray("menu")

                if (menuArray != null) {
                    if (menuArray.length() > 0) {
                        // Entries are appended to whatever menuItems already holds; for example, 3
                        // stored items plus a 4-entry array gives 7 rows.
                        for (i in 0 until menuArray.length()) {
                            val menu = menuArray.optJSONObject(i)

                            // Each entry is turned back into a JSON string and mapped by Gson onto
                            // AcademyMenu fields.
                            val menuItem = gson.fromJson(menu.toString(), AcademyMenu::class.java)
                            activity.menuItems.add(menuItem)
                        }
                    }
                }
                // The adapter wraps the same menuItems list, so later replies only need
                // notifyDataSetChanged to show appended items.
                if (activity.menuAdapter == null) {
                    activity.menuAdapter = AcademyMenuAdapter(R.layout.raw_academy_menu, activity.menuItems)
                    activity.rvList.adapter = activity.menuAdapter
                    // The 500 ms delay lets the RecyclerView lay out rows first, since
                    // findViewByPosition(0) returns null for a row not yet laid out; any exception
                    // is printed instead of thrown.
                    Handler().postDelayed({
                        try {
                            val view = activity.rvList.layoutManager!!.findViewByPosition(0)
                            activity.checkIsDisplayOptionHelp(view)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 500)
                } else {
                    activity.menuAdapter!!.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
