/*
 * Handles one page of the admin list API for the coaches-or-admin screen, keeping the admins list
 * and PersonAdapter on the activity. The first response builds the adapter with edit/delete and
 * load-more turned on. A refresh replaces the shown list, and a later page is appended and
 * completes the pending load-more. Every handled response also hides the progress bar, resets the
 * activity's isLoading and hasMore flags, and switches the empty view on or off.
 */
package academy.ui.handlers

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.academy.adapter.PersonAdapter
import com.google.gson.Gson
import com.norvirex.academy.R
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Admin
import com.orhanobut.logger.Logger
import org.json.JSONException

/**
 * refresh makes the result replace the shown list instead of being appended to it.
 */
class AdminListCallback(val coachesActivity: CoachesOrAdminActivityKt, val refresh: Boolean) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            // After an error, hasMore is set back to true and isLoading is cleared so a later load
            // can retry. The error message of a first page or refresh goes to the empty view; a
            // later page fails only the load-more row, so the shown admins stay.
            coachesActivity.hasMore = true
            coachesActivity.isLoading = false
            Logger.d("getAdminList err $errorResponse")
            coachesActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (coachesActivity.adapter == null || refresh) coachesActivity.updateEmptyView(true, errorResponse.message!!) else coachesActivity.adapter!!.loadMoreFail()
            return
        }
        // Kept before parsing because its page info decides below whether load-more ends.
        coachesActivity.lastResponse = baseResponse
        coachesActivity.findViewById<View>(R.id.progressBar).visibility = View.GONE
        val jsonArray = baseResponse?.jsonArray
        Logger.d("getStudentList JSON $jsonArray")
        if (jsonArray != null) {
            try {
                // An empty first page or refresh still goes on, so the empty view shows. An empty
                // later page skips everything below.
                if (jsonArray.length() > 0 || coachesActivity.adapter == null || refresh) {
                    val adminList = ArrayList<Admin>()
                    val gson = Gson()
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            // Each element is turned back into a string and parsed by Gson into an
                            // Admin.
                            adminList.add(gson.fromJson<Admin>(jsonObject.toString(), Admin::class.java))
                        }
                    }

                    // The first response creates the adapter over the activity's admins list and
                    // attaches it to rvList.
                    if (coachesActivity.adapter == null) {
                        coachesActivity.admins.addAll(adminList)
                        coachesActivity.adapter = PersonAdapter(R.layout.raw_item_list, coachesActivity.admins)
                        coachesActivity.adapter!!.showEditDelete = true
                        coachesActivity.adapter!!.setEnableLoadMore(true)
                        coachesActivity.findViewById<RecyclerView>(R.id.rvList).adapter = coachesActivity.adapter
                        coachesActivity.adapter!!.setOnLoadMoreListener(coachesActivity, coachesActivity.findViewById(R.id.rvList))
                        // A response with no page info gives no next page, so load-more is ended
                        // at once.
                        if (coachesActivity.lastResponse != null && !coachesActivity.lastResponse!!.hasPage())
                            coachesActivity.adapter!!.loadMoreEnd(true)
                    } else {
                        if (refresh) {
                            // Both the adapter data and admins are cleared before admins is
                            // refilled and handed to setNewData.
                            coachesActivity.adapter!!.data.clear()
                            coachesActivity.admins.clear()
                            coachesActivity.admins.addAll(adminList)
                            coachesActivity.adapter!!.setNewData(coachesActivity.admins)
                            // Turned on again because an earlier last page may have ended it.
                            coachesActivity.adapter!!.setEnableLoadMore(true)
                        } else {
                            // A later page adds its items and closes the pending load-more state.
                            coachesActivity.adapter!!.addData(adminList)
                            coachesActivity.adapter!!.loadMoreComplete()
                        }
                    }
                    // hasMore is set true on every handled page; the end of paging is marked
                    // through the adapter instead.
                    coachesActivity.hasMore = true
                    coachesActivity.isLoading = false
                    // The empty message shows only when admins holds nothing; otherwise the empty
                    // view is hidden with a blank message.
                    if (coachesActivity.admins.size == 0) {
                        coachesActivity.updateEmptyView(coachesActivity.admins.isEmpty(), coachesActivity.getString(R.string.empty_coach_msg))
                    } else {
                        coachesActivity.updateEmptyView(false, "")
                    }

                    // A nextPage of 0 marks the last page. For example, page info with nextPage 0
                    // ends load-more, while nextPage 4 leaves it on for the next scroll.
                    if (coachesActivity.lastResponse != null && coachesActivity.lastResponse!!.hasPage() && coachesActivity.lastResponse!!.page.nextPage == 0L) {
                        coachesActivity.adapter!!.loadMoreEnd(true)
                        coachesActivity.adapter!!.loadMoreComplete()
                    }
                }
            } catch (e: JSONException) {
                // A JSONException is only printed, and the list keeps whatever state it had
                // reached.
                e.printStackTrace()
            }
        }
    }
}
