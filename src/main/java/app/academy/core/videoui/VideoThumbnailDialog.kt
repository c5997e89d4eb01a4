/*
 * Builds a dialog that extracts frames from a video file and shows them in a three-column grid. It
 * reports the chosen frame, the file path and a typed title to a listener. onCreateDialog reads
 * filePath and comeFrom from the arguments, fills the thumbnail list, sets the texts for the two
 * modes and wires the buttons. ThumbnailButtonListener then reads the adapter's selection and the
 * title field from the same inflated view. If no listener is set when a button is pressed, the
 * dialog still closes but nothing is reported.
 */
package app.academy.core.videoui

import android.app.Dialog
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.academy.core.ThumbnailSelectionListener
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

class VideoThumbnailDialog : DialogFragment() {

    /**
     * Cleared before new frames are added, so a recreated dialog does not append to the old list.
     */
    private val thumbnails = ArrayList<Bitmap>()
    private var filePath: String? = null
    private var comeFrom: String? = null
    private var adapter: ThumbnailAdapter? = null
    var listener: ThumbnailSelectionListener? = null

    /**
     * Action 0 is the OK button and 1 is the cancel button; any other value throws.
     */
    class ThumbnailButtonListener(private val action: Int, private val fragment: VideoThumbnailDialog, private val contentView: View) : View.OnClickListener {

        override fun onClick(view: View) {
            when (action) {
                // OK reports only when a frame is selected; without one it shows a toast and the
                // dialog stays open.
                0 -> if (fragment.adapter!!.selected != null) {
                    fragment.dialog!!.dismiss()

                    fragment.listener?.onThumbnailSelected(
                        fragment.filePath, fragment.adapter!!.selected,
                        contentView.findViewById<EditText>(R.id.etVideoTitle).text.toString()
                    )
                } else {
                    AppUtils.showToast(fragment.activity, fragment.getString(R.string.error_thumnai), 1, true)
                }
                // Cancel still reports the path and title, but with a null thumbnail, so the
                // listener can tell the two buttons apart.
                1 -> {
                    fragment.dialog!!.dismiss()
                    fragment.listener?.onThumbnailSelected(
                        fragment.filePath, null,
                        contentView.findViewById<EditText>(R.id.etVideoTitle).text.toString()
                    )

                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alert = AlertDialog.Builder(activity!!)


        val content = activity!!.layoutInflater.inflate(R.layout.raw_dialog_fragment_video_thum, null)
        // The dialog needs arguments holding filePath and comeFrom; missing arguments throw here.
        val args = arguments!!
        filePath = args.getString("filePath")
        comeFrom = args.getString("comeFrom")

        // generating thumbnail of video

        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            thumbnails.clear()
            mediaMetadataRetriever.setDataSource(filePath)
            // Case is ignored, and a null comeFrom falls to the else branch.
            if (comeFrom.equals("videoAnalysis", ignoreCase = true)) {
                content.findViewById<Button>(R.id.btnOk).text = getString(R.string.save)
                content.findViewById<Button>(R.id.btnCancel).text = getString(R.string.btn_discard)
                content.findViewById<EditText>(R.id.etVideoTitle).visibility = View.GONE

                content.findViewById<TextView>(R.id.tvMatchOver).text = getString(R.string.title_save_video)
                content.findViewById<TextView>(R.id.tvSelectReason).text = getString(R.string.select_video_thumb)
                content.findViewById<TextView>(R.id.tvMatchOver).setTextColor(resources.getColor(R.color.red_link))
                content.findViewById<TextView>(R.id.tvSelectReason).setTextColor(resources.getColor(R.color.pie_text))

                //bitmaps generation in loop
                val startMS = (1000000L..15000000L step (3000000L))

                // The range holds the microsecond times 1,000,000, 4,000,000, 7,000,000,
                // 10,000,000 and 13,000,000, so five frames are taken from 1 to 13 seconds;
                // 16,000,000 is past the end.
                startMS.forEach {
                    val bitmap = mediaMetadataRetriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    // A frame that cannot be read makes the non-null assertion throw; the catch
                    // below logs it, and the grid keeps only the frames already added.
                    thumbnails.add(bitmap!!)
                }


            } else {
                content.findViewById<EditText>(R.id.etVideoTitle).visibility = View.VISIBLE
                content.findViewById<EditText>(R.id.etVideoTitle).hint = getString(R.string.hint_thumb_name)
                content.findViewById<TextView>(R.id.tvMatchOver).text = getString(R.string.title_video_thum)
                content.findViewById<TextView>(R.id.tvSelectReason).text = getString(R.string.select_clip_thumb)
                // Uses the same five sampling times as the other mode; only the texts and the
                // title field differ.
                val startMS = (1000000L..15000000L step (3000000L))

                startMS.forEach {
                    val bitmap = mediaMetadataRetriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    thumbnails.add(bitmap!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The frames are taken, so the decoder is released on every path.
            mediaMetadataRetriever.release()
        }


        // Built after the retriever is released, so it gets whatever frames were collected,
        // possibly none.
        adapter = ThumbnailAdapter(activity, R.layout.raw_thumbnail, thumbnails)
        val layoutManager = GridLayoutManager(activity, 3)
        content.findViewById<RecyclerView>(R.id.recycleThum).layoutManager = layoutManager
        content.findViewById<RecyclerView>(R.id.recycleThum).adapter = adapter
        // Position 0 is passed to select before any tap, and later taps pass their own position to
        // the same method.
        adapter!!.select(0)
        content.findViewById<RecyclerView>(R.id.recycleThum).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter1: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                adapter!!.select(position)
            }
        })


        content.findViewById<Button>(R.id.btnOk).setOnClickListener(ThumbnailButtonListener(0, this, content))
        content.findViewById<Button>(R.id.btnCancel).setOnClickListener(ThumbnailButtonListener(1, this, content))

        alert.setView(content)
        return alert.create()
    }

    /**
     * Adds the fragment through its own transaction and commits it; the commit runs later on the
     * main thread, not at once.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }


}
