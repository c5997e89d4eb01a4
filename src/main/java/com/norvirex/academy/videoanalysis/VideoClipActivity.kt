/*
 * Screen that lists the clips of one video analysis in a two-column grid, read from the local
 * tbl_VideoAnalysisClipMapping table. onCreate reads the analysis from the intent extras and
 * queries its clips that have a non-empty clipPath. It fills clips, hands that list to
 * VideoClipAdapter, and switches between the grid and the empty view. The companion functions
 * deleteClip and downloadClip are static entry points that take the activity. deleteClip works on
 * clipAdapter's data and closes the screen once it is empty.
 */
package com.norvirex.academy.videoanalysis

import android.app.DownloadManager
import android.content.Context
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.academy.core.BaseActivity
import app.academy.core.videoui.VideoClipAdapter
import app.academy.core.videoui.VideoClipClickListener
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisClipModelKt
import com.norvirex.academy.model.VideoAnalysisModelKt
import com.orhanobut.logger.Logger

class VideoClipActivity : BaseActivity() {

    /**
     * lateinit, set in onCreate, so deleteClip must not run before onCreate has finished.
     */
    lateinit var clipAdapter: VideoClipAdapter
    var videoAnalysis: VideoAnalysisModelKt? = null
    val clips = arrayListOf<VideoAnalysisClipModelKt>()

    companion object {
        @JvmStatic
        fun deleteClip(activity: VideoClipActivity, videoAnalysisClipKt: VideoAnalysisClipModelKt, position: Int) {
            val db = NorviRex.getApp().database
            // The shared database holder is given a writable handle before the transaction begins.
            db.database = db.openHelper.writableDatabase
            try {
                db.database.beginTransaction()

                val deletedRows = db.database.delete(
                        "tbl_VideoAnalysisClipMapping",
                        "pk_videoAnalysisClipMappingID='" + videoAnalysisClipKt.pkClipId + "'",
                        null
                )
                Logger.d("tableName record deleted $deletedRows")

                // Only this call commits the delete. If an SQLiteException is thrown,
                // endTransaction in finally ends the transaction without it, and the method still
                // goes on to update the list.
                db.database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } finally {
                db.database.endTransaction()
            }
            val adapter = activity.clipAdapter

            // The size check skips removal when position is past the end. For example, position 3
            // with 3 rows left is ignored rather than throwing.
            if (adapter.data.size > position) {
                adapter.data.removeAt(position)
                adapter.notifyItemRemoved(position)
            }

            // Removing the last clip closes the screen instead of showing the empty state.
            if (adapter.data.size == 0) {
                activity.finish()
            }
        }

        @JvmStatic
        fun downloadClip(activity: VideoClipActivity, videoAnalysisClipKt: VideoAnalysisClipModelKt) {
            val mRequest = DownloadManager.Request(Uri.parse(videoAnalysisClipKt.downloadUrl))
            mRequest.setDescription(videoAnalysisClipKt.clipDisplayName)
            mRequest.setTitle(activity.getString(R.string.downloading_title))
            mRequest.allowScanningByMediaScanner()
            mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoAnalysisClipKt.clipFileName)
            val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(mRequest)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_players)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The extras must exist; the analysis is read as a parcelable under extra_video_path, and
        // its display name becomes the title through BaseActivity.setTitle.
        videoAnalysis = intent.extras!!.getParcelable<VideoAnalysisModelKt>("extra_video_path")
        title = videoAnalysis?.videoDisplayName
        // With a network, the no-internet layout is made invisible but keeps its space. Without
        // one, that layout and the btnDone button are shown.
        if (AppUtils.isNetworkAvailable(this)) {
            findViewById<View>(R.id.layoutNoInternet).visibility = View.INVISIBLE
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.layoutNoInternet).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnDone).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.clip_title_text)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 2)
        findViewById<Button>(R.id.btnDone).text = getString(R.string.btn_next)

        val db = NorviRex.getApp().database
        val fkVideoAnalysisId = videoAnalysis?.pkVideoId
        db.database = db.openHelper.writableDatabase
        val dbClips = arrayListOf<VideoAnalysisClipModelKt>()
        try {
            db.database.beginTransaction()
            // The filter keeps rows for this analysis whose clipPath is neither null nor empty, so
            // clips without a stored path are not listed.
            val cursor = db.database.query(
                    false, "tbl_VideoAnalysisClipMapping", null,
                    "fk_videoAnalysisID=='" + fkVideoAnalysisId + "' And clipPath not null and clipPath != ''",
                    null, null, null, null, null
            )
            // moveToFirst runs only when there are rows, so the do-while reads each row once,
            // starting from the first.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    dbClips.add(VideoAnalysisClipModelKt(cursor))
                } while (cursor.moveToNext())
            }
            cursor?.close()
            // The read also runs in a transaction. On an SQLiteException, whatever rows were read
            // before the failure are still added below.
            db.database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } finally {
            db.database.endTransaction()
        }
        // Rows are collected in a local list and copied into clips only after the transaction has
        // ended.
        clips.addAll(dbClips)

        clipAdapter = VideoClipAdapter(clips)
        findViewById<RecyclerView>(R.id.rvList).adapter = clipAdapter

        // An empty result shows the no_clips_found text in the empty view instead of the grid.
        if (clips.size == 0) {
            val emptyText = getString(R.string.no_clips_found)
            showEmptyState(true, emptyText)
        } else {
            showEmptyState(false, "")
        }

        // Taps on grid items go through VideoClipClickListener, which is given this activity.
        findViewById<RecyclerView>(R.id.rvList).addOnItemTouchListener(VideoClipClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; the superclass result is still returned.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * When isEmpty is true, the grid is hidden and the empty view shows emptyText with its action button
     * hidden. When isEmpty is false, the grid is shown again.
     */
    fun showEmptyState(isEmpty: Boolean, emptyText: String) {
        // The image, title text and title colour are fixed here; only the detail line comes from
        // emptyText.
        if (isEmpty) {
            findViewById<ImageView>(R.id.ivEmptyViewImage).setImageResource(R.drawable.teams_blank_state)
            findViewById<TextView>(R.id.tvEmptyViewTitle).text = getString(R.string.no_team_found)
            findViewById<TextView>(R.id.tvEmptyViewTitle).setTextColor(Color.parseColor("#2A373F"))
            findViewById<TextView>(R.id.tvEmptyViewDetail).text = emptyText
            findViewById<Button>(R.id.btnEmptyViewAction).visibility = View.GONE
            findViewById<Button>(R.id.btnEmptyViewAction).text = getString(R.string.btn_next)
            findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
        }
    }
}
