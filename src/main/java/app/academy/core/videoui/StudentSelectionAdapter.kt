/*
 * Shows students as selectable rows for the player picker. convert draws each row from its
 * Student, and an isPresent value of 1 decides whether the selection tick and background appear.
 * The two indicator methods are also called directly by the tap listener, which keeps
 * selectedPlayers here in step with the flags.
 */
package app.academy.core.videoui

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.model.Student
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StudentSelectionAdapter(layoutId: Int, data: ArrayList<Student>) : BaseQuickAdapter<Student, BaseViewHolder>(layoutId, data) {
    /**
     * Filled and emptied by the tap handler, not by this adapter, so its order follows the order
     * of taps.
     */
    val selectedPlayers: ArrayList<Student> = ArrayList<Student>()

    override fun convert(helper: BaseViewHolder, item: Student?) {
        helper.setText(R.id.tvTitle, item!!.name)//set student name
        helper.setText(R.id.tvMobileValue, item?.note)
        helper.addOnClickListener(R.id.ivEdit)
        helper.addOnClickListener(R.id.ivDelete)
        helper.setVisible(R.id.lnrEditDelete, false)
        helper.setVisible(R.id.tvMobileValue, false)


        if (!item?.avatarPhoto.isNullOrEmpty()) {
            val ivImage = helper.getView<View>(R.id.imgIcon) as ImageView
            AppUtils.loadImage(mContext, item?.avatarPhoto, ivImage, true, true, -1, false, null, "s", "academy_app/")
        }

        // Rows alternate by adapter position: position 0 gets gray_f7f7f7, position 1 gets
        // light_divider, and position 2 is gray again.
        val color = if (helper.adapterPosition % 2 == 0) {
            R.color.gray_f7f7f7
        } else {
            R.color.light_divider
        }

        helper.setBackgroundColor(R.id.layHeader, ContextCompat.getColor(mContext, color))

        // A null or 0 flag hides the indicator, so a reused row view does not keep an earlier
        // selection.
        if (item?.isPresent == 1) {
            showSelectionIndicator(helper.itemView)
        } else {
            hideSelectionIndicator(helper.itemView)
        }


    }

    /* Hides the selection tick and the selected background of an item.
    @param cellView */
    fun hideSelectionIndicator(cellView: View) {
        val imgSelected = cellView.findViewById<View>(R.id.imgSelected)
        imgSelected.visibility = View.GONE

        val cvSelectedBackground = cellView.findViewById<View>(R.id.cvSelectedBackground)
        cvSelectedBackground.visibility = View.GONE
    }

    fun showSelectionIndicator(cellView: View) {

        val imgSelected = cellView.findViewById<View>(R.id.imgSelected)
        imgSelected.visibility = View.VISIBLE
        val cvSelectedBackground = cellView.findViewById<View>(R.id.cvSelectedBackground)
        cvSelectedBackground.visibility = View.VISIBLE
    }

}
