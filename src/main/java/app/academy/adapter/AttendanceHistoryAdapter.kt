/*
 * Fills one attendance history row with the date, the day name in parentheses, the batch name and
 * a present or absent icon.
 */
package app.academy.adapter

import android.widget.ImageView
import com.norvirex.academy.R
import com.norvirex.academy.model.AttendanceHistoryModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AttendanceHistoryAdapter(layoutResId: Int, data: ArrayList<AttendanceHistoryModel>) : BaseQuickAdapter<AttendanceHistoryModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: AttendanceHistoryModel?) {
        holder.setText(R.id.tvDate, item?.attendanceDate)
        // For example, a dayName of Monday shows as (Monday).
        holder.setText(R.id.tvDayName, "(" + item?.dayName + ")")
        holder.setText(R.id.tvCoachName, item?.batchName)

        // Only isPresent equal to 1 selects the present icon; 0, any other value, null or a null
        // item all select absent.
        val drawable = if (item?.isPresent != null && item?.isPresent == 1) R.drawable.ic_present else R.drawable.ic_absent
        holder.getView<ImageView>(R.id.imgAttendanceStatus).setImageResource(drawable)
    }
}
