/*
 * Shows an academy's analysis videos in a paged list, built first from rows in the local
 * tbl_VideoAnalysis table and then extended with pages fetched from the server. populateVideoList
 * reads the local rows, sorts them by descending id, flags videos that have clips and installs a
 * fresh adapter. After that, loadVideos appends or replaces server pages, and onLoadMoreRequested
 * asks for the next page using the paging data in lastResponse. Clipping runs saveClipMapping,
 * then the trimmer screen, then updateClipRecord, with clipRowId carrying the new row between
 * them. The loading and loadComplete flags keep onLoadMoreRequested from starting a page request
 * while one is running. Companion extensions hold the database updates, deletion, downloads and
 * the one-time help overlays whose shown state is kept in PreferenceStore.
 */
package com.norvirex.academy.videoanalysis

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.Student
import com.norvirex.academy.model.VideoAnalysisClipModelKt
import com.norvirex.academy.model.VideoAnalysisModelKt
import com.google.gson.Gson

import app.academy.core.BaseActivity
import app.academy.core.ThumbnailSelectionListener
import app.common.AppUtils
import app.common.PreferenceStore
import app.academy.core.videoui.DeleteVideoCallback
import app.academy.core.videoui.AnalyzeHelpShowcaseListener
import app.academy.core.videoui.ClipHelpShowcaseListener
import app.academy.core.videoui.VideoAnalysisAdapter
import app.academy.core.videoui.VideoAnalysisMenuListener
import app.academy.core.videoui.VideoPermissionClickListener
import app.academy.core.videoui.VideoThumbnailDialog
import app.academy.core.videoui.VideoTypeDialogFragment
import app.showcase.ShowcaseView

import com.orhanobut.logger.Logger

import java.io.File

import kotlinx.android.synthetic.main.activity_video_analysis_acivity.*

import org.json.JSONException

/**
 * Implements the adapter's load-more callback, so reaching the end of the list calls
 * onLoadMoreRequested for the next server page.
 */
class VideoAnalysisActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Row id in tbl_VideoAnalysis that updateVideoRecord reads and rewrites when a gallery video
     * and its thumbnail are chosen.
     */
    var videoRowId: Long = 0
    /**
     * Id of the tbl_VideoAnalysisClipMapping row inserted by saveClipMapping. updateClipRecord
     * uses it after the trimmer returns, so it must keep its value between the two calls.
     */
    var clipRowId: Long = 0
    /**
     * Request code matched in onRequestPermissionsResult. It shares the value 1 with
     * selectPlayersRequestCode, but permission results and activity results arrive through
     * different callbacks, so the two are never compared against each other.
     */
    val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1
    /**
     * Set to true once read permission is reported granted; nothing in this class sets it back to
     * false.
     */
    var mStoragePermissionGranted = false
    var videoAdapter: VideoAnalysisAdapter? = null
    /**
     * True once the last list request has finished, with or without data. onLoadMoreRequested
     * requires it before fetching another page, and loadVideos shows the progress bar only while
     * it is false.
     */
    var loadComplete = false
    /**
     * Most recent successful server response; its page data supplies the next page number and
     * datetime for load-more.
     */
    var lastResponse: BaseResponse? = null
    /**
     * True while a loadVideos request is in flight; the error, empty and success paths of the
     * callback set it back to false.
     */
    var loading = false
    var tempFile: File? = null
    var mCurrentActivity: Activity? = null
    /**
     * Academy passed in the launch intent. populateVideoList and loadVideos assert that its
     * academyId is non-null, and it is forwarded to SelectPlayersActivity.
     */
    var academyDetail: Academy? = null
    /**
     * Help overlay currently on screen, replaced by showAnalyzeHelp and showAnalyzeClipHelp and
     * dismissed by dismissShowcase.
     */
    var showcaseView: ShowcaseView? = null
    /**
     * The three request codes are told apart in onActivityResult: 3 for the trimmer, 1 for player
     * selection, 2 for a gallery video.
     */
    val trimmerRequestCode = 3
    val selectPlayersRequestCode = 1
    val REQUEST_TAKE_GALLERY_VIDEO = 2

    /**
     * Players returned by SelectPlayersActivity; each new result replaces the earlier list rather
     * than merging into it.
     */
    var selectedPlayers = ArrayList<Student>()
    /**
     * Rows backing the list. Item clicks index into it by adapter position, so it must hold the
     * same rows in the same order as the adapter shows.
     */
    var videoDataset = ArrayList<VideoAnalysisModelKt>()
    /**
     * Video that saveClipMapping clips; it must be set before that call, because its id is
     * asserted non-null there.
     */
    var selectedVideo: VideoAnalysisModelKt? = null


    companion object {
        /**
         * Returns true when storage access is already available. On API 23 and later it collects
         * the write and read permissions not yet granted. If any are missing, it shows the
         * permission dialog with a VideoPermissionClickListener and returns false, so callers must
         * not go on with the action. Below API 23 it returns true without checking anything.
         */
        @JvmStatic
        fun VideoAnalysisActivity.checkStoragePermissions(): Boolean {
            var hasStoragePermission = true
            if (Build.VERSION.SDK_INT >= 23) {
                val permissionWrite = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                val permissionRead = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
                val permissionCamera = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                )
                // For example, with write granted and read denied, the list holds only
                // READ_EXTERNAL_STORAGE, which is still enough to show the dialog and return
                // false.
                val listPermissionsNeeded = ArrayList<String>()
                if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (!listPermissionsNeeded.isEmpty()) {
                    val listener = VideoPermissionClickListener(
                        this,
                        listPermissionsNeeded
                    )
                    AppUtils.showPermissionDialog(
                        this,
                        R.drawable.files_graphic,
                        getString(R.string.permission_title),
                        getString(R.string.file_permission_msg),
                        getString(R.string.im_ok),
                        getString(R.string.not_now),
                        listener
                    )

                    hasStoragePermission = false
                }
            }
            return hasStoragePermission
        }

        /**
         * Shows a progress dialog and asks the server to remove the video by its pkVideoId. The
         * local row and list item are not touched here; DeleteVideoCallback receives the activity,
         * the dialog and the position.
         */
        @JvmStatic
        fun VideoAnalysisActivity.deleteVideo(
            videoModel: VideoAnalysisModelKt,
            position: Int
        ) {
            val progressDialog = AppUtils.showProgressDialog(
                this,
                getString(R.string.deleting_video),
                false
            )
            ApiCallManager.enqueue(
                "get_s3_credentials",
                NorviRex.apiClient.removeVideo(
                    AppUtils.getAndroidId(this),
                    NorviRex.getApp().accessToken2,
                    videoModel.pkVideoId
                ),
                DeleteVideoCallback(this, progressDialog, position)
            )
        }

        /**
         * Deletes the video's row from tbl_VideoAnalysis, then its list item. A SQLiteException is
         * printed and the transaction ends without a commit, but the list item is still removed
         * afterwards.
         */
        @JvmStatic
        fun deleteVideoRecord(
            activity: VideoAnalysisActivity,
            videoModel: VideoAnalysisModelKt,
            position: Int
        ) {
            val dbManager = NorviRex.getApp().database
            // Puts a writable database on the shared manager before the transaction starts, as
            // every database method in this class does.
            dbManager.database = dbManager.openHelper.writableDatabase
            try {
                dbManager.database.beginTransaction()
                val count = dbManager.database.delete(
                    "tbl_VideoAnalysis",
                    "pk_videoAnalysisID='" + videoModel.pkVideoId + "'",
                    null
                )
                Logger.d("tableName record deleted $count")
                dbManager.database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } finally {
                dbManager.database.endTransaction()
            }
            // Skips removal when the list has shrunk, for example position 4 in a list of 4 rows.
            if (activity.videoAdapter!!.data.size > position) {
                activity.videoAdapter!!.data.removeAt(position)
                activity.videoAdapter!!.notifyItemRemoved(position)
            }
        }

        /**
         * Queues the file at downloadUrl with the system DownloadManager, saving it to the public
         * Downloads folder under videoFileName with a visible notification. The download runs in
         * the system service, and nothing here tracks when it completes.
         */
        @JvmStatic
        fun VideoAnalysisActivity.downloadVideo(
            videoModel: VideoAnalysisModelKt
        ) {
            val uri = Uri.parse(videoModel.downloadUrl)

            val request = DownloadManager.Request(uri)
            request.setDescription(videoModel.videoDisplayName)
            request.setTitle(getString(R.string.downloading_title))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                videoModel.videoFileName
            )

            // get download service and enqueue file
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }

        /**
         * Loads the row for videoRowId, points it at the given video file, marks it uploading and
         * writes it back, then returns the updated model for the list. The thumbnail fields change
         * only when the image file exists, so a null or missing image leaves the stored thumbnail
         * as it was.
         */
        @JvmStatic
        fun VideoAnalysisActivity.updateVideoRecord(
            compressedFile: File,
            imageFile: File?
        ): VideoAnalysisModelKt {
            val videoModel: VideoAnalysisModelKt =
                NorviRex.getApp().database.getVideoAnalysis(
                    videoRowId
                )
            videoModel.videoPath = compressedFile.path
            videoModel.videoFileName = compressedFile.name
            videoModel.status = "uploading"
            if (imageFile != null && imageFile.exists()) {
                videoModel.videoThumbPath = imageFile.path
                videoModel.videoThumbFileName = imageFile.name
            }
            NorviRex.getApp().database.update(
                "tbl_VideoAnalysis",
                videoModel.contentValueVideo,
                "pk_videoAnalysisID=='" + videoRowId + "'",
                null
            )
            return videoModel
        }

        /**
         * Loads the clip mapping row for clipRowId, fills in the trimmed file, display name and
         * uploading status, adds the thumbnail when the image exists, and writes the row back. If
         * the query finds no row or throws, videoModelClip stays null and the assertion below
         * throws a NullPointerException, so saveClipMapping must have inserted the row first.
         */
        @JvmStatic
        fun VideoAnalysisActivity.updateClipRecord(
            compressedFile: File,
            imageFile: File?,
            displayName: String?
        ) {
            var videoModelClip: VideoAnalysisClipModelKt? = null
            val dbManager = NorviRex.getApp().database
            dbManager.database = dbManager.openHelper.writableDatabase

            try {
                dbManager.database.beginTransaction()
                val cursor = dbManager.database.query(
                    false,
                    "tbl_VideoAnalysisClipMapping",
                    null,
                    "pk_videoAnalysisClipMappingID=='" + clipRowId + "'",
                    null,
                    null,
                    null,
                    null,
                    null
                )

                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    videoModelClip =
                        VideoAnalysisClipModelKt(cursor)
                    cursor.close()
                }
                dbManager.database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } finally {
                dbManager.database.endTransaction()
            }

            videoModelClip!!.clipPath = compressedFile.path
            videoModelClip.clipFileName = compressedFile.name
            videoModelClip.status = "uploading"
            videoModelClip.clipDisplayName = displayName
            if (imageFile != null && imageFile.exists()) {
                videoModelClip.clipThumbPath = imageFile.path
                videoModelClip.clipThumbFileName = imageFile.name
            }
            NorviRex.getApp().database.update(
                "tbl_VideoAnalysisClipMapping",
                videoModelClip.getContentValueVideo(),
                "pk_videoAnalysisClipMappingID=='" + clipRowId + "'",
                null
            )
        }

        /**
         * Reloads from the first page: both paging arguments are ignored and null is passed for
         * each, while replaceData decides whether the server rows replace or extend the list.
         */
        @JvmStatic
        fun VideoAnalysisActivity.reloadVideoList(
            nextValue: Long?,
            dateTime: Long?,
            replaceData: Boolean
        ) {
            loadVideos(null, null, replaceData)
        }

        /**
         * Rebuilds the list from the database, followed by the server's first page when a network
         * is available.
         */
        @JvmStatic
        fun VideoAnalysisActivity.triggerRefresh() {
            populateVideoList()
        }

        /**
         * Stores the help as shown before checking the anchor, so a null anchor still keeps it
         * from appearing later. With an anchor, it dismisses any previous overlay and builds a new
         * one around the anchor with a localized title, description and language text. Clicks on
         * the language label and on the anchor go to an AnalyzeHelpShowcaseListener.
         */
        @JvmStatic
        fun VideoAnalysisActivity.showAnalyzeHelp(anchor: View?) {
            val preferenceStore = PreferenceStore.getInstance(this)
            preferenceStore!!.putValue("key_analyse", true)
            if (anchor != null) {
                val listener = AnalyzeHelpShowcaseListener(this, anchor)
                showcaseView?.dismiss()
                val showcase = ShowcaseView(this, anchor)
                showcaseView = showcase
                showcase.shape = 1
                showcase.setTitle(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.analyze_help_title
                    )
                )
                showcase.setDescription(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.analyze_help_desc
                    )
                )
                showcase.setLanguageText(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.guide_language
                    )
                )
                showcase.addListenerForId(R.id.tvShowCaseLanguage, listener)
                showcase.addListener(anchor.id, listener)

                showcase.setNextVisible(true)
                showcase.setSkipVisible(true)
                // Inner padding of 1 dp, converted to pixels for the screen's density.
                showcase.setInnerPadding(AppUtils.dpToPx(
                    this@showAnalyzeHelp,
                    1
                ))
                // showcaseView was set to the new overlay a few lines above, so the assertion
                // holds.
                showcaseView!!.initialize()
            }
        }

        /**
         * Same flow as showAnalyzeHelp but for the clip help: its shown flag has its own key, and
         * clicks go to a ClipHelpShowcaseListener.
         */
        @JvmStatic
        fun VideoAnalysisActivity.showAnalyzeClipHelp(anchor: View?) {
            val preferenceStore = PreferenceStore.getInstance(this)
            preferenceStore!!.putValue("key_analyse_clips", true)
            if (anchor != null) {
                val listener = ClipHelpShowcaseListener(
                    this,
                    anchor
                )
                showcaseView?.dismiss()
                val showcase = ShowcaseView(this, anchor)
                showcaseView = showcase
                showcase.shape = 1
                showcase.setTitle(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.analyze_clip_help_title
                    )
                )
                showcase.setDescription(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.analyze_clip_help_desc
                    )
                )
                showcase.setLanguageText(
                    AppUtils.getLocalizedString(
                        this,
                        R.string.guide_language
                    )
                )
                showcase.addListenerForId(R.id.tvShowCaseLanguage, listener)
                showcase.addListener(anchor.id, listener)

                showcase.setNextVisible(true)
                showcase.setSkipVisible(true)
                showcase.setInnerPadding(AppUtils.dpToPx(
                    this@showAnalyzeClipHelp,
                    1
                ))
                showcaseView!!.initialize()
            }
        }

    }

    /**
     * Closes the current help overlay, if any; the field keeps its reference.
     */
    fun dismissShowcase() {
        showcaseView?.dismiss()
    }

    /**
     * Called by the adapter when the end of the list is reached. When the guard below fails, it
     * waits 1500 ms and then, if the last load has finished, tells the adapter there is nothing
     * more, so the loading footer stops.
     */
    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        // Load the next page only when no request is running and the last response has one
        if (!loading && loadComplete && lastResponse != null
            && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()
        ) {
            // For example, if the last response names page 2 as next along with its datetime, page
            // 2 is requested and its rows are appended because replaceData is false.
            val nextPage = lastResponse!!.page.nextPage
            val datetime = lastResponse!!.page.datetime
            loadVideos(nextPage, datetime, false)
            return
        }
        Handler().postDelayed({
            if (loadComplete) {
                videoAdapter!!.loadMoreEnd(true)
            }
        }, 1500)
    }

    /**
     * Handles the three flows started from this screen; any result other than RESULT_OK is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == selectPlayersRequestCode) {

                // The selection replaces any earlier one, and a missing extra throws at the
                // assertion.
                selectedPlayers =
                    data!!.getParcelableArrayListExtra<Student>("extra_selected_player")!!

                val ft = supportFragmentManager
                val bundle = Bundle()
                // Opens the video type dialog with extra_video_type set to true. The dialog is not
                // cancelable, so back presses and outside taps do not close it.
                bundle.putBoolean("extra_video_type", true)
                // Create and show the dialog.
                val newFragment =
                    VideoTypeDialogFragment()
                newFragment.arguments = bundle
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                newFragment.isCancelable = false
                newFragment.show(ft, "fragment_alert")
            } else if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                // The picked video is treated as a local file by taking the path part of the
                // returned URI.
                val videoPath = data!!.data!!.path!!
                val originalFile = File(videoPath)
                Logger.d("before compression" + originalFile.absolutePath)
                Logger.d("before compression size" + AppUtils.formatFileSize(originalFile))

                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(this, Uri.fromFile(originalFile))
                val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing duration entry yields 0 rather than a parse failure.
                val timeInMillisec = if (durationStr != null) java.lang.Long.parseLong(durationStr) else 0L
                mmr.release()

                val ft = supportFragmentManager
                val newFragment =
                    VideoThumbnailDialog()
                val bundle = Bundle()
                bundle.putString("filePath", originalFile.absolutePath)
                bundle.putString("comeFrom", "videoAnalysis")
                newFragment.arguments = bundle
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                newFragment.isCancelable = false
                newFragment.show(ft, "fragment_alert")
                newFragment.listener = object : ThumbnailSelectionListener {
                    override fun onThumbnailSelected(requestFrom: String?, thumbBitmap: Bitmap?, videoFileName: String?) {
                        var compressedImageFile: File? = null
                        if (thumbBitmap != null) {
                            // The thumbnail is saved under the video's file name with .mp4
                            // removed, so match.mp4 gives the base name match.
                            compressedImageFile = AppUtils.saveBitmap(
                                this@VideoAnalysisActivity, thumbBitmap,
                                originalFile.name.replace(".mp4", "")
                            )
                            compressedImageFile.exists()
                        }

                        // Writes the file and thumbnail into the row for videoRowId, then puts the
                        // returned model at the top of the list and sets a new adapter over it.
                        val videoModel = updateVideoRecord(originalFile, compressedImageFile)

                        videoDataset.add(0, videoModel)

                        videoAdapter = VideoAnalysisAdapter(videoDataset)
                        rvVideoAnalysis.adapter = videoAdapter
                        showEmptyState(showEmpty = false)
                    }
                }
            } else if (requestCode == trimmerRequestCode) {
                // The trimmer returns the trimmed file's path under extra_video_path; a missing
                // value throws at the assertion below.
                val videoPath = data?.extras?.getString("extra_video_path")
                val originalFile = File(videoPath!!)
                Logger.d("before compression" + videoPath)
                Logger.d("before compression size" + AppUtils.formatFileSize(originalFile))

                val ft = supportFragmentManager
                val videoThumbnailDialog = VideoThumbnailDialog()
                val bundle = Bundle()
                bundle.putString("filePath", videoPath)
                bundle.putString("comeFrom", "videoEditing")
                videoThumbnailDialog.arguments = bundle
                videoThumbnailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                videoThumbnailDialog.isCancelable = false
                videoThumbnailDialog.show(ft, "fragment_alert")
                videoThumbnailDialog.listener = object : ThumbnailSelectionListener {
                    override fun onThumbnailSelected(requestFrom: String?, thumbBitmap: Bitmap?, videoFileName: String?) {
                        var compressedImageFile: File? = null
                        if (thumbBitmap != null) {
                            compressedImageFile = AppUtils.saveBitmap(
                                this@VideoAnalysisActivity, thumbBitmap,
                                originalFile.name.replace(".mp4", "")
                            )
                            compressedImageFile?.exists()
                        }

                        // The dialog's videoFileName becomes the clip's display name. Rebuilding
                        // the list afterwards recounts clips, so the parent video's hasClip flag
                        // includes the new one.
                        updateClipRecord(originalFile, compressedImageFile, videoFileName)
                        populateVideoList()
                    }
                }

            }
        }
    }

    /**
     * Builds the screen, fills the list, and wires up the buttons and row clicks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_analysis_acivity)

        supportActionBar!!.run {
            setDisplayHomeAsUpEnabled(true)
        }

        mCurrentActivity = this
        setTitle(getString(R.string.title_video_analysis))

        // With a connection, the empty view is shown and the start button hidden; without one, the
        // offline banner and the start button are shown. populateVideoList below then sets the
        // empty view and start button again through showEmptyState.
        if (AppUtils.isNetworkAvailable(this)) {
            layoutNoInternet.visibility = View.INVISIBLE
            viewEmpty.visibility = View.VISIBLE
            btnStartVideo.visibility = View.INVISIBLE
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            btnStartVideo.visibility = View.VISIBLE
        }
        // Must be read before populateVideoList, which asserts that academyId is non-null.
        academyDetail = intent?.extras?.getParcelable("extraAcademyDetails")

        // Pull to refresh rebuilds the whole list, local rows first.
        swipeLayout.setOnRefreshListener {
            populateVideoList()
        }

        populateVideoList()

        // The empty-state button forwards to the start button, whose listener checks storage
        // permission before opening player selection.
        btnEmptyViewAction.setOnClickListener(ButtonClickListener(0, this))
        btnStartVideo.setOnClickListener(ButtonClickListener(1, this))

        // Row clicks arrive through a touch listener with an adapter position that indexes
        // videoDataset.
        rvVideoAnalysis.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val videoModel = videoDataset[position]
                if (view.id == R.id.tvOptions) {
                    val popup = PopupMenu(this@VideoAnalysisActivity, view)
                    val inflater = popup.menuInflater
                    inflater.inflate(R.menu.video_option_menu, popup.menu)
                    // The download entry of video_option_menu is hidden for every row.
                    val downloadMenuItem = popup.menu.findItem(R.id.action_download)
                    downloadMenuItem.setVisible(false)
                    popup.setOnMenuItemClickListener(
                        VideoAnalysisMenuListener(
                            this@VideoAnalysisActivity,
                            videoModel,
                            position
                        )
                    )
                    popup.show()
                } else if (view.id == R.id.ivDelete) {
                    // Deletion runs only after the user confirms; the negative button just closes
                    // the dialog.
                    val dialogClickListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    dialog?.dismiss()
                                    deleteVideo(videoModel, position)
                                }

                                DialogInterface.BUTTON_NEGATIVE -> {
                                    dialog?.dismiss()
                                }
                            }
                        }
                    }

                    AppUtils.showAlertDialog(
                        this@VideoAnalysisActivity,
                        getString(R.string.mnu_title_delete),
                        getString(R.string.alert_msg_confirmed_delete_video),
                        "YES",
                        "NO",
                        dialogClickListener,
                        true
                    )

                } else if (view.id == R.id.btnViewAnalysis) {
                    val videoIntent =
                        Intent(this@VideoAnalysisActivity, VideoClipActivity::class.java)
                    // The whole model is passed under the key extra_video_path.
                    videoIntent.putExtra("extra_video_path", videoModel)
                    startActivity(videoIntent)
                }
            }

            // Tapping a row outside its buttons streams the video from its videoPath.
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val videoModel = videoDataset[position]
                val videoIntent = Intent(this@VideoAnalysisActivity, VideoStreamingActivity::class.java)
                videoIntent.putExtra("extra_video_url", videoModel.videoPath)
                startActivity(videoIntent)
            }
        })

        rvVideoAnalysis.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A null item animator turns off RecyclerView's add, remove and change animations.
        rvVideoAnalysis.itemAnimator = null
    }

    /**
     * Up navigation closes the screen, and the item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Scans the permission and result pairs for request code 1. A granted write permission is only
     * logged, while a granted read permission sets mStoragePermissionGranted. Player selection
     * then opens whenever the flag is true, including after an earlier grant, since the flag is
     * not cleared here. For example, write denied with read granted still opens
     * SelectPlayersActivity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST_CODE -> {
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices) {
                        if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e("msg", "storage granted")
                            }
                        } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e("msg", "READ granted")
                                mStoragePermissionGranted = true
                            }
                        }
                    }
                }

                if (mStoragePermissionGranted) {
                    val intent =
                        Intent(
                            this,
                            SelectPlayersActivity::class.java
                        )
                    intent.putExtra(
                        "extraAcademyDetails",
                        academyDetail
                    )
                    startActivityForResult(intent, selectPlayersRequestCode)
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Inserts a clip mapping row for selectedVideo with a display name, creator and ISO
     * timestamps, and stores its row id in clipRowId. It then starts the trimmer on the video's
     * path, and onActivityResult passes the trimmed file to updateClipRecord for that row.
     * selectedVideo must be non-null with an id, or the assertion throws.
     */
    fun saveClipMapping(fileName: String) {
        val dbManager = NorviRex.getApp().database
        val fkVideoId = selectedVideo?.pkVideoId!!
        var rowId = 0L
        try {
            dbManager.database = dbManager.openHelper.writableDatabase
            dbManager.database.beginTransaction()
            val values = ContentValues()
            values.put("displayName", fileName)
            values.put(
                "fk_videoAnalysisID",
                fkVideoId
            )

            values.put(
                "fk_createdBy",
                NorviRex.getApp().user.userId
            )
            values.put(
                "createdDate",
                AppUtils.getIsoTimestamp()
            )
            values.put(
                "modifiedDate",
                AppUtils.getIsoTimestamp()
            )

            // insert returns -1 on failure, and rowId stays 0 if a SQLiteException is thrown
            // instead; either value is still stored in clipRowId.
            rowId =
                dbManager.database.insert(
                    "tbl_VideoAnalysisClipMapping",
                    null, values
                )
            dbManager.database.setTransactionSuccessful()
            Logger.d("clip insert ID $rowId")
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } finally {
            dbManager.database.endTransaction()
        }
        clipRowId = rowId

        Logger.d("before compression" + selectedVideo?.videoPath)
        val intent = Intent(this, TrimmerActivity::class.java)
        intent.putExtra(
            "extra_video_path",
            selectedVideo?.videoPath
        )
        startActivityForResult(intent, trimmerRequestCode)
    }

    /**
     * Shows the clip help once: it returns if key_analyse_clips is already set, and otherwise
     * schedules showAnalyzeClipHelp 100 ms later on the current thread's looper.
     */
    fun showClipHelpIfNeeded(firstItemAnchor: View?) {
        val preferenceStore = PreferenceStore.getInstance(this)
        val help = preferenceStore!!.getBoolean("key_analyse_clips", false)
        if (help) {
            return
        }
        try {
            Handler().postDelayed({
                showAnalyzeClipHelp(firstItemAnchor)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches between the empty placeholder and the list. In the empty state the start button is
     * hidden, and the placeholder's own button, labelled to start a session, takes its place.
     */
    fun showEmptyState(showEmpty: Boolean) {
        if (showEmpty) {
            viewEmpty.visibility = View.VISIBLE
            ivEmptyViewImage.setImageResource(
                R.drawable.no_videos_blankstate_icon
            )
            tvEmptyViewTitle.text =
                getString(R.string.no_video_title)
            tvEmptyViewTitle.setTextColor(ContextCompat.getColor(this, R.color.black_text))
            tvEmptyViewDetail.text =
                getString(R.string.no_video_message)
            btnEmptyViewAction.visibility = View.VISIBLE
            btnEmptyViewAction.text =
                getString(R.string.btn_start_session)
            btnStartVideo.visibility = View.GONE
            swipeLayout.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.GONE
            swipeLayout.visibility = View.VISIBLE
            btnStartVideo.visibility = View.VISIBLE
        }
    }

    /**
     * Requests one page of 10 server videos for the academy and merges it into the list. nextPage
     * and dateTime are null for the first page. replaceData true replaces every row, and false
     * appends the new ones. The flags are set before the call and reset in the callback, and
     * lastResponse keeps the page data for onLoadMoreRequested.
     */
    fun loadVideos(nextPage: Long?, dateTime: Long?, replaceData: Boolean) {
        // The progress bar appears only while the previous load is unfinished; loadComplete starts
        // false, so this includes the first load.
        if (!loadComplete) {
            progressBar!!.visibility = View.VISIBLE
        }
        loadComplete = false
        loading = true
        // Hides the empty state while the request runs; the callback decides whether to show it
        // again.
        showEmptyState(false)
        ApiCallManager.enqueue(
            "getVideoAnalysisList",
            NorviRex.apiClient.getVideoAnalysisList(
                AppUtils.getAndroidId(this),
                NorviRex.getApp().accessToken2,
                academyDetail?.academyId!!,
                nextPage,
                dateTime,
                10
            ), object : CallbackAdapter() {
                override fun onApiResponse(
                    errorResponse: ErrorResponse?,
                    res: BaseResponse?
                ) {
                    // A failure while hiding the progress bar is printed and does not stop the
                    // rest of the response handling.
                    try {
                        progressBar!!.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // On error, the list area switches to the empty state unless rows are already
                    // shown.
                    if (errorResponse != null) {
                        loadComplete = true
                        loading = false
                        showEmptyState(videoDataset.size == 0)
                        return
                    }

                    lastResponse = res
                    Logger.d("getVideoAnalysisList JSON $res")

                    try {
                        val jsonArray = res!!.jsonArray
                        // An empty or missing array ends the list; the empty state shows only when no
                        // local rows are shown either.
                        if (null == jsonArray || jsonArray.length() <= 0) {
                            loadComplete = true
                            loading = false
                            videoAdapter?.loadMoreEnd(true)
                            showEmptyState(videoDataset.size == 0)
                            return
                        }
                        val gson = Gson()
                        val listVideo = ArrayList<VideoAnalysisModelKt>()
                        val jsonArrLength = jsonArray.length()
                        for (i in 0 until jsonArrLength) {
                            val videoModel =
                                gson.fromJson(
                                    jsonArray.getJSONObject(i).toString(),
                                    VideoAnalysisModelKt::class.java
                                )
                            // Rows from the server are marked as uploaded with isUploaded set to
                            // 1.
                            videoModel.isUploaded = 1
                            listVideo.add(videoModel)
                        }

                        // With no adapter yet, it creates one over videoDataset and enables
                        // load-more. It ends load-more at once when the response carries no paging
                        // data.
                        if (videoAdapter == null) {
                            videoDataset.addAll(listVideo)
                            videoAdapter = VideoAnalysisAdapter(videoDataset)
                            rvVideoAnalysis.adapter = videoAdapter
                            videoAdapter?.setEnableLoadMore(true)
                            videoAdapter?.setOnLoadMoreListener(
                                this@VideoAnalysisActivity,
                                rvVideoAnalysis
                            )
                            if (lastResponse != null && !lastResponse!!.hasPage()) {
                                videoAdapter?.loadMoreEnd(true)
                            }

                        } else {
                            // With replaceData, both the adapter data and videoDataset are cleared
                            // before the new page is set, so no old rows remain. Otherwise the
                            // page is appended and the load-more footer is reset for the next
                            // request.
                            if (replaceData) {
                                videoAdapter!!.data.clear()
                                videoDataset.clear()
                                videoDataset.addAll(listVideo)
                                videoAdapter!!.setNewData(videoDataset)
                                videoAdapter!!.setEnableLoadMore(true)
                            } else {
                                videoAdapter!!.addData(listVideo)
                                videoAdapter!!.loadMoreComplete()
                            }
                            if (lastResponse != null) {
                                if (lastResponse!!.hasPage()) {
                                    // A nextPage of 0 from the server marks the last page and ends
                                    // load-more.
                                    if (lastResponse!!.page.nextPage == 0L) {
                                        videoAdapter!!.loadMoreEnd(true)
                                    }
                                }
                            }
                        }

                        // The success path resets the flags here. The catch blocks below only
                        // print, so if parsing throws, loading and loadComplete keep the values
                        // set before the request.
                        loadComplete = true
                        loading = false
                        if (videoDataset.size == 0) {
                            showEmptyState(true)
                        } else {
                            showEmptyState(false)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
    }

    /**
     * Rebuilds the list from scratch. It stops the refresh spinner, reads this academy's local
     * videos that have a non-empty videoPath and a positive id, and sorts them by descending id.
     * It then sets each video's hasClip flag from its clip count, installs a new adapter, and
     * appends the first server page when a network is available.
     */
    fun populateVideoList() {
        swipeLayout.isRefreshing = false
        videoDataset.clear()

        val dbManager = NorviRex.getApp().database
        val academyId = academyDetail?.academyId!!
        dbManager.database = dbManager.openHelper.writableDatabase
        val savedVideos = ArrayList<VideoAnalysisModelKt>()
        try {
            dbManager.database.beginTransaction()
            // academyId is concatenated into the SQL, and rows whose videoPath is null or empty
            // are left out.
            val query = "Select *  from tbl_VideoAnalysis where fk_academyID==" + academyId +
                    " And videoPath not null And videoPath != ''"
            val cursor = dbManager.database.rawQuery(query, null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    if (cursor.getInt(cursor.getColumnIndex("pk_videoAnalysisID")) > 0) {
                        savedVideos.add(VideoAnalysisModelKt(cursor, true))
                    }
                } while (cursor.moveToNext())
                cursor.close()
            }
            dbManager.database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } finally {
            dbManager.database.endTransaction()
        }
        videoDataset.addAll(savedVideos)

        // Higher pkVideoId comes first, so ids 7, 12 and 3 display as 12, 7, 3.
        videoDataset.sortWith(VideoIdComparator())

        val videoCount = videoDataset.size
        for (i in 0 until videoCount) {
            val videoModel = videoDataset[i]
            val clipDb = NorviRex.getApp().database
            val pkVideoId = videoDataset[i].pkVideoId!!
            clipDb.database = clipDb.openHelper.writableDatabase
            var clipCount = 0
            try {
                clipDb.database.beginTransaction()
                // Counts only clips whose clipPath is set. For example, a video with two mapped
                // clips, one still without a file path, gets a count of 1 and hasClip 1.
                val query =
                    "Select count(pk_videoAnalysisClipMappingID) as cnt  from tbl_VideoAnalysisClipMapping where fk_videoAnalysisID==" +
                            pkVideoId + " And clipPath != ''"
                val cursor = clipDb.database.rawQuery(query, null)
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    clipCount = cursor.getInt(cursor.getColumnIndex("cnt"))
                    cursor.close()
                }
                clipDb.database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } finally {
                clipDb.database.endTransaction()
            }
            // hasClip is 1 for any positive count and 0 otherwise; displayOptionHelp uses it to
            // find a row for the clip help.
            videoModel.hasClip = if (clipCount > 0) 1 else 0
        }

        videoAdapter = VideoAnalysisAdapter(videoDataset)
        rvVideoAnalysis.adapter = videoAdapter
        // Each rebuild creates a new adapter and registers this activity as its load-more
        // listener.
        videoAdapter!!.setOnLoadMoreListener(this, rvVideoAnalysis)

        if (videoDataset.size == 0) {
            showEmptyState(true)
        } else {
            showEmptyState(false)

            // findViewByPosition returns null for a row that is not laid out after the 500 ms
            // delay. In that case showAnalyzeHelp only stores its shown flag and draws nothing.
            Handler().postDelayed({
                val firstItemAnchor: View? = rvVideoAnalysis.layoutManager?.findViewByPosition(0)
                    ?.findViewById<View>(R.id.tvOptions)

                displayOptionHelp(firstItemAnchor)
            }, 500)
        }

        // With a connection, the academy's videos on the server follow the local ones, a page at a
        // time as the list scrolls.
        if (AppUtils.isNetworkAvailable(this)) {
            loadVideos(null, null, false)
        }
    }

    /**
     * Picks which help to show: the general analyze help until key_analyse is stored, and after
     * that the clip help anchored on the first video with clips. The search stops at the first
     * such video even when its row is not laid out and gives no view, and then no clip help is
     * shown.
     */
    fun displayOptionHelp(firstItemAnchor: View?) {
        val preferenceStore = PreferenceStore.getInstance(this)
        val helpShown = preferenceStore!!.getBoolean("key_analyse", false)
        if (!helpShown) {
            try {
                Handler().postDelayed({
                    showAnalyzeHelp(firstItemAnchor)
                }, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val currentCount = videoDataset.size
            var targetButton: View? = null
            for (index in 0 until currentCount) {
                val videoModel = videoDataset[index]
                if (videoModel.hasClip == 1) {
                    targetButton = rvVideoAnalysis.layoutManager?.findViewByPosition(index)
                        ?.findViewById<View>(R.id.btnViewAnalysis)
                    break
                }
            }
            if (targetButton != null) {
                showClipHelpIfNeeded(targetButton)
            }
        }
    }
}
