/*
 * Shows a dialog that asks for a title, then either starts a recording session or saves a clip
 * mapping, chosen by the "extra_video_type" argument. onCreateDialog builds the view from a shared
 * layout, hides the parts it does not use and wires both buttons. The OK handler checks the title,
 * dismisses the dialog and hands off to the host VideoAnalysisActivity. For a video it joins the
 * selected players' student ids, prepares the save directory, inserts a database row and opens the
 * camera with a fixed configuration; for a clip it passes the title to the activity.
 */
package app.academy.core.videoui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.camera.CaptureConfig
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import java.io.File

class VideoTypeDialogFragment : DialogFragment() {
    /**
     * Adds the fragment with container id 0, so it is attached without a view container; commit
     * schedules the transaction, and the dialog appears once it runs.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(0, this, tag)
        ft.commit()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val view =
            activity.layoutInflater.inflate(R.layout.raw_dialog_fragment_video_thum, null)
        var isVideoType: Boolean? = true
        // The value from the arguments bundle replaces the initial true; a bundle without the key
        // gives false, which selects the clip branch below.
        isVideoType = arguments?.getBoolean("extra_video_type", false)
        // Any exception while setting up the views is printed, and the dialog is still built from
        // the view as far as it was configured.
        try {
            view.findViewById<Button>(R.id.btnOk).setText(getString(R.string.btn_start_session))
            view.findViewById<Button>(R.id.btnCancel).setText(getString(R.string.btn_discard))
            // The title field is made visible because its text is what the OK handler checks and
            // passes on.
            view.findViewById<EditText>(R.id.etVideoTitle).visibility =
                View.VISIBLE
            view.findViewById<TextView>(R.id.tvMatchOver).text =
                if (isVideoType!!) getString(R.string.video_title) else getString(R.string.video_clip_title)
            view.findViewById<TextView>(R.id.tvMatchOver)
                .setTextColor(resources.getColor(R.color.red_link))
            // The reason label and thumbnail list from the shared layout are not used by this
            // dialog, so they are hidden.
            view.findViewById<TextView>(R.id.tvSelectReason).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.recycleThum).visibility = View.GONE
            view.findViewById<Button>(R.id.btnOk).setOnClickListener {
                val videoTitle =
                    view.findViewById<EditText>(R.id.etVideoTitle).text.toString()

                // When AppUtils.isEmpty reports the title empty, a toast is shown and the dialog
                // stays open for another try; nothing is saved.
                if (AppUtils.isEmpty(videoTitle)) {
                    AppUtils.showToast(
                        getActivity(), getString(R.string.error_enter_video_name), 1, true
                    )
                } else {
                    // The dialog is dismissed before any activity work, so it closes even when the
                    // host is not a VideoAnalysisActivity, and in that case nothing else happens.
                    dialog!!.dismiss()
                    val activity = getActivity()
                    if (activity != null && activity is VideoAnalysisActivity) {
                        if (isVideoType!!) {
                            val videoTitle =
                                view.findViewById<EditText>(R.id.etVideoTitle).text.toString()
                            // Builds a comma-separated id list in selection order; for example,
                            // players with ids 4 and 9 give "4,9", and no selection gives an empty
                            // string.
                            var studentIds = ""
                            for (i in 0 until activity.selectedPlayers.size) {
                                studentIds = if (studentIds.isEmpty()) {
                                    activity.selectedPlayers[i].studentId.toString()
                                } else {
                                    studentIds + "," + activity.selectedPlayers[i].studentId.toString()
                                }
                            }
                            // mkdirs creates the video directory when needed; the activity keeps
                            // it as tempFile, and the same path becomes the camera's save
                            // directory.
                            val pickFolder = File(
                                AppUtils.getVideoDirectory()
                            )
                            pickFolder.mkdirs()
                            activity.tempFile = pickFolder

                            // The row is inserted before recording starts, with the title, an
                            // empty second field, 0 and the id list, and its returned id is stored
                            // as videoRowId; academyDetail must be set here or the !! throws.
                            activity.videoRowId = NorviRex.getApp().database.insertVideo(
                                videoTitle, "", 0, studentIds, activity.academyDetail?.academyId!!)

                            // Launches the capture screen through the activity, so the result goes there
                            CaptureConfig.Builder(activity).setSaveDir(pickFolder.absolutePath)
                                .setShowPortraitWarning(false)
                                .setAllowRetry(false)
                                .setDefaultToFrontFacing(false).setVideoBitRate(
                                    2048 * 1000
                                ).setAudioEncodingBitRate(50 * 1000).setAutoSubmit(true)
                                .setVideoFrameRate(24).setVideoPreferredAspect(4f / 3f)
                                .setQualityProfile(1).setScreenOrientation(0)
                                .setVideoPreferredHeight(720).setForceBasicCapture(true)
                                .setIconRecord(R.drawable.video_record)
                                .setIconStop(R.drawable.video_stop)
                                .setIconFrontCamera(R.drawable.camera_flip)
                                .setIconRearCamera(R.drawable.swap_camera)
                                .setIconPlay(R.drawable.mcam_action_play)
                                .setIconPause(R.drawable.mcam_action_pause)
                                .setLabelConfirm(R.string.mcam_use_video)
                                .start(activity.REQUEST_TAKE_GALLERY_VIDEO)
                        } else {
                            // For a clip no directory or database row is made here; the title text
                            // as typed goes straight to saveClipMapping.
                            activity.saveClipMapping(
                                view.findViewById<EditText>(R.id.etVideoTitle).text.toString()
                            )
                        }
                    }
                }
            }
            // Cancel only dismisses; no row is written and the activity is not called.
            view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialogBuilder.setView(view)
        return dialogBuilder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
