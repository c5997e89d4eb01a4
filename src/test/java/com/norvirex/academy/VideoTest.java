/*
 * Drives the video analysis screens end to end under Robolectric, against a local test backend
 * started fresh for each test, and checks both the UI and the rows written to the app's SQLite
 * tables. Each test seeds data either through the backend's API (students, server videos) or
 * straight into the database (local sessions, clips), opens a screen, and then feeds every started
 * activity's result back to its caller by hand, since nothing chains activities here. Clips and
 * recordings are real MP4 files copied from a bundled resource; ffmpeg and ffprobe processes read
 * their frames and lengths. Popup menus are reached through the framework's window list.
 */
package com.norvirex.academy;

import static com.norvirex.academy.BackendTestSupport.addAcademy;
import static com.norvirex.academy.BackendTestSupport.addBatch;
import static com.norvirex.academy.BackendTestSupport.confirm;
import static com.norvirex.academy.BackendTestSupport.idle;
import static com.norvirex.academy.BackendTestSupport.picture;
import static com.norvirex.academy.BackendTestSupport.tap;
import static com.norvirex.academy.BackendTestSupport.toastText;
import static com.norvirex.academy.BackendTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.filter.FilterActivity;
import com.norvirex.academy.model.Academy;
import com.norvirex.academy.model.Student;
import com.norvirex.academy.model.VideoAnalysisClipModelKt;
import com.norvirex.academy.model.VideoAnalysisModelKt;
import com.norvirex.academy.videoanalysis.PreviewVideoActivity;
import com.norvirex.academy.videoanalysis.SelectPlayersActivity;
import com.norvirex.academy.videoanalysis.TrimmerActivity;
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity;
import com.norvirex.academy.videoanalysis.VideoClipActivity;
import com.norvirex.academy.videoanalysis.VideoStreamingActivity;
import com.dalronex.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.filter.ui.FilterListFragment;
import app.camera.showcase.BaseCameraFragment;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.database.DatabaseManager;
import retrofit2.Response;
import stub.backend.BackendStub;
import stub.backend.VideoRoutes;

/** Sessions, players, recording, thumbnails, clips drawn over the video, play, delete, share, guides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * A fresh backend per test, so no server data carries over between tests; it is stopped in
     * tearDown.
     */
    private BackendStub backend;
    /**
     * The session token from signing in, passed to every direct API call and used to find the
     * signed-in user's id.
     */
    private String token;
    /**
     * The academy every screen is opened for; the tests put it in intents under the extra key the
     * screens read.
     */
    private Academy academy;
    /** A 3 s, 320x240 blue video with sound: what the camera stand-in records. */
    private File scene;

    /**
     * Order matters here: the backend must run before signing in, and signing in must come before
     * an academy can be added with the token.
     */
    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
        token = BackendTestSupport.signIn(backend, "Ravi Kumar", "9876500000");
        academy = addAcademy(backend, token);
        // The video directory is created up front because localVideo and clip copy files into it
        // and Files.copy does not create parent folders.
        new File(AppUtils.getVideoDirectory()).mkdirs();
        scene = new File(RuntimeEnvironment.getApplication().getCacheDir(), "session.mp4");
        // The bundled clip is copied into the cache folder so tests can hand a real file path to
        // ffmpeg, to the camera and to the database rows.
        try (InputStream in = getClass().getResourceAsStream("/video/session.mp4")) {
            Files.copy(in, scene.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A static field, so every camera screen built in this JVM records this file;
        // recordsASessionWithTwoPlayers checks the recording has the same byte length.
        BaseCameraFragment.scene = scene;
        // Marks both guides as already seen so their overlays do not cover the lists in other
        // tests; showsTheGuidesOnce clears them again.
        guidesSeen(true);
    }

    @After
    public void tearDown() {
        // Stops the backend even when a test fails, so its port is free for the next test.
        backend.stop();
    }

    // The empty state; after pull to refresh the local sessions newest first (title, date, thumbnail,
    // "View analysis" with a clip), followed by the server's videos (getVideoAnalysisList).
    @Test
    public void listsLocalSessionsNewestFirstThenTheServersVideos() throws Exception {
        // Nothing has been seeded yet, so the list is empty and the empty view with its call to
        // action is expected.
        VideoAnalysisActivity activity = openVideos();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewEmpty).getVisibility());
        assertEquals("No videos yet", textOf(activity.findViewById(R.id.tvEmptyViewTitle)));
        assertEquals("Start session", textOf(activity.findViewById(R.id.btnEmptyViewAction)));

        // Created first, so it is the older of the two local sessions and is expected second in
        // the list.
        int older = localVideo("Net session");
        localVideo("Match day");
        // Only the older session gets a clip; that is why just row 1 shows its "View analysis"
        // button further down.
        clip(older, "Cover drive");
        // Puts a video straight onto the server for this academy and user; its returned id is what
        // the server's thumbnail URL is built from.
        int onServer = VideoRoutes.addVideo(backend, academy.getAcademyId(), backend.userId(token), "Final", bytes(scene), new byte[]{1});
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // The refresh listener is read by reflection and called directly, because
        // setRefreshing(true) only shows the spinner and does not notify the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Two local rows plus one server row make three; the short idle after this lets the
        // RecyclerView bind the rows before they are read.
        BackendTestSupport.waitFor(() -> rows(activity) == 3);
        idle(100);

        assertEquals(View.GONE, activity.findViewById(R.id.viewEmpty).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rvVideoAnalysis);
        assertEquals("Match day", textOf(row(list, 0, R.id.tvTitleVideo)));
        assertEquals("Net session", textOf(row(list, 1, R.id.tvTitleVideo)));
        assertEquals("Final", textOf(row(list, 2, R.id.tvTitleVideo)));
        // Row 0 is the newer session without a clip, row 1 the older one with a clip, so only row
        // 1 may offer the analysis view.
        assertEquals(View.INVISIBLE, row(list, 0, R.id.btnViewAnalysis).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.btnViewAnalysis).getVisibility());
        assertFalse(textOf(row(list, 0, R.id.tvDateTime)).isEmpty());
        assertTrue(new File(video(activity, 0).getVideoThumbPath()).length() > 0);
        // A server video's thumbnail is a URL built from the base URL and the video id, not a
        // local file.
        assertEquals(BuildConfig.BASE_URL + "media/videos/video_" + onServer + ".jpg", video(activity, 2).getVideoThumbPath());
        // Local rows hide the delete icon and show the upload progress, while the server row does
        // the reverse; rows 0 and 2 cover both kinds.
        assertEquals(View.INVISIBLE, row(list, 0, R.id.ivDelete).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2, R.id.ivDelete).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0, R.id.progressUpload).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2, R.id.progressUpload).getVisibility());
    }

    // Storage permission -> two players picked -> an empty name is refused, then the session is named ->
    // the camera records -> a thumbnail is picked -> the session is saved and listed.
    @Test
    public void recordsASessionWithTwoPlayers() throws Exception {
        int batch = addBatch(backend, academy, "Morning");
        int asha = addStudent("Asha", "9876543201", batch);
        addStudent("Bela", "9876543202", batch);
        int chetan = addStudent("Chetan", "9876543203", batch);
        VideoAnalysisActivity activity = openVideos();

        activity.findViewById(R.id.btnEmptyViewAction).performClick();
        // Confirms the dialog shown before the storage permission request; only after this is a
        // permission actually requested.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant results array is all zeros, which is PackageManager.PERMISSION_GRANTED for
        // each requested permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowActivity.IntentForResult toPlayers = shadowOf(activity).getNextStartedActivityForResult();

        SelectPlayersActivity players = Robolectric.buildActivity(SelectPlayersActivity.class, toPlayers.intent).setup().get();
        // The students load asynchronously from the backend, so the adapter can still be null or
        // partly filled when the screen starts.
        BackendTestSupport.waitFor(() -> players.getStudentAdapter() != null && players.getStudentAdapter().getItemCount() == 3);
        RecyclerView grid = players.findViewById(R.id.rvList);
        tap(grid, 0, 0);
        tap(grid, 2, 0);
        players.findViewById(R.id.btnDone).performClick();
        assertTrue(players.isFinishing());
        // Hands the picker's result back to the video screen, which then shows the naming dialog.
        shadowOf(activity).receiveResult(toPlayers.intent, Activity.RESULT_OK, shadowOf(players).getResultIntent());
        idle(100);

        Dialog naming = dialog(activity).getDialog();
        // Pressing OK with the title still empty must be refused with a toast and leave the same
        // dialog open for the retry below.
        naming.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter a name for the video", toastText());
        ((EditText) naming.findViewById(R.id.etVideoTitle)).setText("Net session");
        naming.findViewById(R.id.btnOk).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), toCamera.intent.getComponent().getClassName());

        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, toCamera.intent).setup().get();
        idle(50);
        View record = viewWithDescription(camera, "Record");
        // The first click starts recording and the second stops it; only then does the camera
        // finish with RESULT_OK and the file's Uri.
        record.performClick();
        record.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String recorded = shadowOf(camera).getResultIntent().getData().getPath();
        shadowOf(activity).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        idle(100);
        // OK in the thumbnail dialog keeps the chosen frame, so the saved row gets a non-empty
        // thumbnail file.
        dialog(activity).getDialog().findViewById(R.id.btnOk).performClick();
        idle(100);

        assertEquals(1, rows(activity));
        VideoAnalysisModelKt saved = NorviRex.getApp().getDatabase().getVideoAnalysis(activity.getVideoRowId());
        assertEquals("Net session", saved.getVideoDisplayName());
        assertEquals(recorded, saved.getVideoPath());
        assertEquals(bytes(scene).length, new File(recorded).length());
        assertTrue(new File(saved.getVideoThumbPath()).length() > 0);
        // Reads the stored player ids straight from the table, keyed by the row id the activity
        // has just saved.
        assertEquals(asha + "," + chetan, column("select studentIDs from tbl_VideoAnalysis where pk_videoAnalysisID=?", activity.getVideoRowId()));
        assertEquals("Net session", textOf(row(activity.findViewById(R.id.rvVideoAnalysis), 0, R.id.tvTitleVideo)));
    }

    // Discard in the thumbnail dialog keeps the video without a thumbnail: it is listed, and the screen opens again.
    @Test
    public void listsAVideoKeptWithoutAThumbnail() throws Exception {
        VideoAnalysisActivity activity = openVideos();
        // Granting the permissions beforehand skips both the pre-request dialog and the request,
        // so the first click goes straight to the player picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnEmptyViewAction).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_selected_player", new ArrayList<Student>()));
        idle(100);
        Dialog naming = dialog(activity).getDialog();
        ((EditText) naming.findViewById(R.id.etVideoTitle)).setText("Net session");
        naming.findViewById(R.id.btnOk).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        // Instead of running the camera, the scene file's Uri is returned as if it had been
        // recorded.
        shadowOf(activity).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scene)));
        idle(100);
        // Cancel is the discard choice: the video is kept without a thumbnail and must still be
        // listed, now and after reopening.
        dialog(activity).getDialog().findViewById(R.id.btnCancel).performClick();
        idle(100);
        assertEquals(1, rows(activity));
        VideoAnalysisActivity again = openVideos();
        BackendTestSupport.await(() -> rows(again) == 1);
    }

    // As Android hands data between screens (through a parcel): an academy without logo or cover (null
    // from the server) opens the video screen, and a picked player without a photo comes back to it.
    @Test
    public void takesAnAcademyAndAPlayerWithoutPhotosThroughAParcel() throws Exception {
        // Both images are nulled so the academy crosses the parcel with null fields, as it does
        // when the server sends none.
        academy.setPhoto(null);
        academy.setCover(null);
        // The intent is parceled so the academy is written and read back as a Parcelable, not
        // handed over as the same object as in openVideos.
        VideoAnalysisActivity activity = Robolectric.buildActivity(VideoAnalysisActivity.class, parceled(
                new Intent(NorviRex.getInstance(), VideoAnalysisActivity.class).putExtra("extraAcademyDetails", academy))).setup().get();
        idle(100);
        assertEquals(academy.getAcademyId(), activity.getAcademyDetail().getAcademyId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnEmptyViewAction).performClick();
        Student asha = new Student();
        asha.setStudentName("Asha");
        asha.setPhoto(null);
        ArrayList<Student> picked = new ArrayList<>();
        picked.add(asha);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                parceled(new Intent().putParcelableArrayListExtra("extra_selected_player", picked)));
        idle(100);
        assertEquals("Asha", activity.getSelectedPlayers().get(0).getName());
        // A naming dialog showing proves the screen got past the player result without failing.
        assertNotNull(dialog(activity));
    }

    // Players: the filter loads getStudentFilterData, opens FilterActivity, and the batch picked there
    // narrows the player list.
    @Test
    public void filtersPlayersByBatch() throws Exception {
        addStudent("Asha", "9876543201", addBatch(backend, academy, "Morning"));
        addStudent("Bela", "9876543202", addBatch(backend, academy, "Evening"));
        SelectPlayersActivity players = Robolectric.buildActivity(SelectPlayersActivity.class,
                new Intent(NorviRex.getInstance(), SelectPlayersActivity.class).putExtra("extraAcademyDetails", academy)).setup().get();
        // Each student is in a different batch, so two rows before filtering and one after.
        BackendTestSupport.waitFor(() -> players.getStudentAdapter() != null && players.getStudentAdapter().getItemCount() == 2);

        Menu menu = shadowOf(players).getOptionsMenu();
        View filterAction = menu.findItem(R.id.action_filter).getActionView();
        // The filter is an action view, so it is clicked itself rather than through
        // onOptionsItemSelected.
        filterAction.performClick();
        // The filter data is fetched before FilterActivity starts, so the start is waited for
        // instead of read at once.
        ShadowActivity.IntentForResult toFilter = waitForStart(players);
        assertEquals(FilterActivity.class.getName(), toFilter.intent.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter.intent).setup().get();
        idle(100);
        // The batch order in the filter list is not fixed, so the loop finds the "Evening" entry
        // by name; it would run past the end if that entry were missing.
        FilterListFragment batches = (FilterListFragment) filter.getSupportFragmentManager().getFragments().get(0);
        int evening = 0;
        while (!batches.getAdapter().getData().get(evening).getName().equals("Evening")) {
            evening++;
        }
        tap(batches.requireView().findViewById(R.id.recyclerView), evening, 0);
        filter.findViewById(R.id.btnApply).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(players).receiveResult(toFilter.intent, Activity.RESULT_OK, result);
        BackendTestSupport.waitFor(() -> players.getStudentAdapter().getItemCount() == 1);
        assertEquals("Bela", ((Student) players.getStudentAdapter().getData().get(0)).getName());
        // The badge on the filter action counts the filters applied, here the one batch.
        assertEquals("1", textOf(filterAction.findViewById(R.id.txtCount)));
    }

    // Analyze -> trim (an 18 s session to 10 s) -> preview: play, draw with size and opacity, undo -> save: the
    // drawing is laid over the video by ffmpeg -> the clip is named, gets a thumbnail and is listed under its video.
    @Test
    public void makesAClipDrawnOverTheVideo() throws Exception {
        File session = new File(scene.getParent(), "long.mp4");
        // Feeding the 3 s scene to ffmpeg six times in all (-stream_loop 5) gives 3 x 6 = 18 s,
        // copied without re-encoding; waitFor makes sure the file is complete before it is used.
        new ProcessBuilder("ffmpeg", "-v", "error", "-stream_loop", "5", "-i", scene.getPath(), "-c", "copy", session.getPath()).start().waitFor();
        // Reassigned so that localVideo below copies the 18 s file, not the 3 s one, into the
        // session.
        scene = session;
        int videoId = localVideo("Net session");
        VideoAnalysisActivity activity = openVideos();
        BackendTestSupport.waitFor(() -> rows(activity) == 1);
        RecyclerView list = activity.findViewById(R.id.rvVideoAnalysis);
        tap(list, 0, R.id.tvOptions);
        menu("Analyze");
        ShadowActivity.IntentForResult toTrimmer = shadowOf(activity).getNextStartedActivityForResult();

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, toTrimmer.intent).setup().get();
        // Saving without moving the handles keeps the trimmer's default window, which the
        // assertion below expects to be 10 s of the 18 s session.
        viewWithText(trimmer.trimmer, "Save").performClick();
        ShadowActivity.IntentForResult toPreview = waitForStart(trimmer);
        // 0.05 s of slack allows for the container's duration not landing exactly on 10.000.
        assertEquals(10.0, seconds(toPreview.intent.getStringExtra("DATA")), 0.05);

        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, toPreview.intent).setup().get();
        idle(50);
        // No real surface appears under Robolectric, so the texture listener is called by hand;
        // creating a SurfaceTexture needs the native graphics mode set on the class.
        preview.videoSurface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        preview.playButton.performClick();
        assertTrue(preview.mediaPlayer.isPlaying());
        preview.drawButton.performClick();
        assertEquals(View.VISIBLE, preview.seekbarLayout.getVisibility());
        preview.brushSeekBar.setProgress(30);
        preview.opacitySeekBar.setProgress(100);
        // One stroke near the top (y 60) and one lower down (y 200); the undo right after removes
        // the second, later stroke.
        stroke(preview.photoEditorView, 60);
        stroke(preview.photoEditorView, 200);
        preview.undoButton.performClick();
        preview.doneButton.performClick();
        // Done lays the drawing over the clip with ffmpeg off the main thread, so the test waits
        // until the preview finishes.
        BackendTestSupport.waitFor(preview::isFinishing);
        Intent edited = shadowOf(preview).getResultIntent();
        String clipPath = edited.getStringExtra("extra_video_path");
        // At (160, 60) the kept stroke must show red over the blue video; at (160, 200) the undone
        // stroke must leave the video's blue.
        int[] drawn = pixel(clipPath, 160, 60);
        int[] undone = pixel(clipPath, 160, 200);
        assertTrue(drawn[0] > 200 && drawn[2] < 80);
        assertTrue(undone[2] > 150 && undone[0] < 80);

        // The preview's result goes to the trimmer, which finishes and passes a result on to the
        // list screen.
        shadowOf(trimmer).receiveResult(toPreview.intent, Activity.RESULT_OK, edited);
        assertTrue(trimmer.isFinishing());
        shadowOf(activity).receiveResult(toTrimmer.intent, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        idle(100);
        Dialog naming = dialog(activity).getDialog();
        ((EditText) naming.findViewById(R.id.etVideoTitle)).setText("Cover drive");
        naming.findViewById(R.id.btnOk).performClick();
        // The clip is saved asynchronously; the video's hasClip flag turning 1 marks the save as
        // done.
        BackendTestSupport.waitFor(() -> rows(activity) == 1 && video(activity, 0).getHasClip() == 1);

        idle(100);
        assertEquals(View.VISIBLE, row(list, 0, R.id.btnViewAnalysis).getVisibility());
        // SQLite's || joins name and path so both are checked in one query against the edited
        // clip's path.
        assertEquals("Cover drive|" + clipPath, column("select displayName || '|' || clipPath from tbl_VideoAnalysisClipMapping"
                + " where fk_videoAnalysisID=?", videoId));
        assertTrue(new File(column("select thumbFilePath from tbl_VideoAnalysisClipMapping where fk_videoAnalysisID=?", videoId)).length() > 0);
    }

    // Videos: a video plays from the list; a server video is deleted there (removeVideo) after
    // confirmation, a local one from its menu.
    @Test
    public void playsAndDeletesVideos() throws Exception {
        int local = localVideo("Net session");
        VideoRoutes.addVideo(backend, academy.getAcademyId(), backend.userId(token), "Final", bytes(scene), new byte[]{1});
        VideoAnalysisActivity activity = openVideos();
        BackendTestSupport.waitFor(() -> rows(activity) == 2);
        RecyclerView list = activity.findViewById(R.id.rvVideoAnalysis);

        tap(list, 0, 0);
        // Locals come before server rows, so row 0 is the local session and its file path is what
        // the player must load.
        Intent play = shadowOf(activity).getNextStartedActivity();
        VideoStreamingActivity player = Robolectric.buildActivity(VideoStreamingActivity.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.videoview);
        assertEquals(video(activity, 0).getVideoPath(), shadowOf(videoView).getVideoURIString());
        // Waits only for the player's progress dialog to close; nothing more about playback is
        // checked here.
        BackendTestSupport.await(() -> !player.getProgressDialog().isShowing());

        // Row 1 is the server video; only server rows show the delete icon, as the first test
        // asserts.
        tap(list, 1, R.id.ivDelete);
        confirm();
        BackendTestSupport.waitFor(() -> rows(activity) == 1);
        // Asks the server directly afterwards: an empty data array shows the video was removed
        // there, not just from the list.
        Response<JsonObject> onServer = NorviRex.apiClient.getVideoAnalysisList("device-1", token, academy.getAcademyId(), null, null, 10).execute();
        assertEquals(0, BaseResponse.fromJson(onServer.body()).getData().getAsJsonArray().size());

        tap(list, 0, R.id.tvOptions);
        // Local videos are deleted from their options menu; the list and the row are expected to
        // be gone at once, without waiting.
        menu("Delete");
        confirm();
        assertEquals(0, rows(activity));
        assertNull(NorviRex.getApp().getDatabase().getVideoAnalysis(local));
    }

    // Clips: "View analysis" lists the video's clips; a clip plays, is shared through the FileProvider and
    // is deleted after confirmation.
    @Test
    public void listsPlaysSharesAndDeletesClips() throws Exception {
        int videoId = localVideo("Net session");
        clip(videoId, "Cover drive");
        String pull = clip(videoId, "Pull shot");
        VideoAnalysisActivity activity = openVideos();
        BackendTestSupport.waitFor(() -> rows(activity) == 1);
        tap(activity.findViewById(R.id.rvVideoAnalysis), 0, R.id.btnViewAnalysis);

        // The "View analysis" tap started the clip screen; it is built from that intent so it
        // shows this video's clips.
        VideoClipActivity clips = Robolectric.buildActivity(VideoClipActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(50);
        RecyclerView grid = clips.findViewById(R.id.rvList);
        assertEquals("Net session", clips.getSupportActionBar().getTitle().toString());
        assertEquals(2, clips.getClipAdapter().getItemCount());
        // Clips are listed in insertion order, so the second one added is at position 1.
        assertEquals("Pull shot", textOf(row(grid, 1, R.id.tvTitleVideo)));

        tap(grid, 1, 0);
        // Tapping a clip passes its file path as the URL extra of the player started next.
        assertEquals(pull, shadowOf(clips).getNextStartedActivity().getStringExtra("extra_video_url"));

        tap(grid, 1, R.id.ivMenu);
        menu("Share");
        Intent chooser = shadowOf(clips).getNextStartedActivity();
        // The share goes through a chooser, which wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // A content Uri under the package name plus ".provider" shows the file is shared through
        // the FileProvider, not as a file Uri.
        assertEquals(clips.getPackageName() + ".provider", shared.getAuthority());

        tap(grid, 0, R.id.ivMenu);
        menu("Delete");
        confirm();
        assertEquals(1, clips.getClipAdapter().getItemCount());
        // group_concat leaves only the clip still stored, so a single name proves just the first
        // clip was deleted.
        assertEquals("Pull shot", column("select group_concat(displayName) from tbl_VideoAnalysisClipMapping where fk_videoAnalysisID=?", videoId));
    }

    // The analyze guide on the first video's options, then (next time) the clip guide on "View
    // analysis"; each is shown once.
    @Test
    public void showsTheGuidesOnce() throws Exception {
        // Clears both flags so this test sees each guide; the clip below makes the "View analysis"
        // target exist.
        guidesSeen(false);
        int videoId = localVideo("Net session");
        clip(videoId, "Cover drive");

        VideoAnalysisActivity first = openVideos();
        // The guide appears after a delay, so the looper is advanced well past it before checking.
        idle(700);
        assertNotNull(first.getShowcaseView());
        assertEquals(R.id.tvOptions, first.getShowcaseView().targetView.getId());
        // Dismissing the analyze guide marks it seen, so the next opening moves on to the clip
        // guide.
        first.getShowcaseView().nextButton.performClick();

        VideoAnalysisActivity second = openVideos();
        idle(700);
        assertNotNull(second.getShowcaseView());
        assertEquals(R.id.btnViewAnalysis, second.getShowcaseView().targetView.getId());

        VideoAnalysisActivity third = openVideos();
        idle(700);
        // The clip guide was never dismissed, yet it does not return, so the test expects it to
        // count as seen once it has been shown.
        assertNull(third.getShowcaseView());
    }

    /**
     * setup() drives the screen through create, start and resume; the idle lets its first
     * asynchronous load post its results.
     */
    private VideoAnalysisActivity openVideos() {
        Intent intent = new Intent(NorviRex.getInstance(), VideoAnalysisActivity.class).putExtra("extraAcademyDetails", academy);
        VideoAnalysisActivity activity = Robolectric.buildActivity(VideoAnalysisActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Both guide flags always share one value; only showsTheGuidesOnce sets them to false.
     */
    private static void guidesSeen(boolean seen) {
        PreferenceStore preferences = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        preferences.putValue("key_analyse", seen);
        preferences.putValue("key_analyse_clips", seen);
    }

    /** A recorded session of the academy, saved as the recording flow saves it; returns its row id. */
    private int localVideo(String name) throws Exception {
        DatabaseManager database = NorviRex.getApp().getDatabase();
        // The row is inserted first because its id names the video and thumbnail files; the paths
        // are filled in with the update below.
        int id = (int) database.insertVideo(name, "", 0, "", academy.getAcademyId());
        File file = new File(AppUtils.getVideoDirectory(), "video_" + id + ".mp4");
        Files.copy(scene.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        VideoAnalysisModelKt video = database.getVideoAnalysis(id);
        video.setVideoPath(file.getPath());
        video.setVideoFileName(file.getName());
        // A small solid green picture stands in as the thumbnail so the file exists and is not
        // empty.
        File thumb = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(), picture(64, 48, Color.GREEN), "video_" + id);
        video.setVideoThumbPath(thumb.getPath());
        video.setVideoThumbFileName(thumb.getName());
        // Writes the model's values back into the row keyed by its id, so the paths set above are
        // stored.
        database.getOpenHelper().getWritableDatabase().update("tbl_VideoAnalysis", video.getContentValueVideo(), "pk_videoAnalysisID=?",
                new String[]{String.valueOf(id)});
        return id;
    }

    /** A saved clip of the video, as the clip flow stores it; returns its path. */
    private String clip(int videoId, String name) throws Exception {
        // Spaces become underscores, so "Cover drive" is saved as clip_Cover_drive.mp4; two clips
        // with the same name would share and overwrite one file.
        File file = new File(AppUtils.getVideoDirectory(), "clip_" + name.replace(' ', '_') + ".mp4");
        Files.copy(scene.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        VideoAnalysisClipModelKt clip = new VideoAnalysisClipModelKt();
        clip.setFkVideoId(videoId);
        clip.setClipDisplayName(name);
        clip.setClipPath(file.getPath());
        clip.setClipFileName(file.getName());
        clip.setCreatedDate(AppUtils.getIsoTimestamp());
        android.content.ContentValues values = clip.getContentValueVideo();
        // The key column is removed so the insert does not carry the model's own key value and the
        // database assigns one.
        values.remove("pk_videoAnalysisClipMappingID");
        NorviRex.getApp().getDatabase().bulkInsert("tbl_VideoAnalysisClipMapping", new android.content.ContentValues[]{values});
        return file.getPath();
    }

    /**
     * Runs a query with the id bound to its single parameter and returns the first column of the
     * first row, or null when no row matches.
     */
    private static String column(String query, long id) {
        try (Cursor cursor = NorviRex.getApp().getDatabase().getOpenHelper().getReadableDatabase().rawQuery(query, new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** A student of the academy in the given batch, added through the stand-in as setup. */
    private int addStudent(String name, String mobile, int batchId) throws Exception {
        // The student is created through the real API call, so the player list and filters read it
        // back from the backend like any other student.
        JsonObject body = BackendTestSupport.studentBody(academy, name, mobile, batchId, -1, 1000);
        Response<JsonObject> response = NorviRex.apiClient.addStudentData("device-1", token, body).execute();
        // Returns the id the server assigned, which the recording test expects in the stored
        // player ids.
        return BaseResponse.fromJson(response.body()).getData().getAsJsonObject().get("id").getAsInt();
    }

    /** A finger stroke across the drawing layer at height y. */
    private static void stroke(View view, float y) {
        // All events share one down time; event times grow with x, so the stroke runs from x 20 to
        // 300 over 320 ms, with 14 move events from 40 to 300 in steps of 20.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 300; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, 300, y, 0));
    }

    /** The RGB colour at (x, y) of a video's first frame, read with ffmpeg. */
    private static int[] pixel(String video, int x, int y) throws Exception {
        // Decodes only the first frame to raw rgb24 on stdout, three bytes per pixel with no
        // header.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is read to the end before waitFor, so a full pipe cannot block ffmpeg.
        process.getInputStream().transferTo(out);
        assertEquals(0, process.waitFor());
        byte[] rgb = out.toByteArray();
        // Rows are taken to be 320 pixels wide, the scene's width; for (160, 60) the offset is (60
        // * 320 + 160) * 3 = 58080.
        int at = (y * 320 + x) * 3;
        // Masking with 0xFF turns Java's signed bytes back into 0 to 255 values.
        return new int[]{rgb[at] & 0xFF, rgb[at + 1] & 0xFF, rgb[at + 2] & 0xFF};
    }

    /** A video's length in seconds, read with ffprobe. */
    private static double seconds(String video) throws Exception {
        // csv=p=0 prints only the number, such as 10.000000, which is trimmed and parsed.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video).start();
        return Double.parseDouble(new String(process.getInputStream().readAllBytes()).trim());
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** The intent as Android hands it to another screen: written to a parcel and read back with the app's class loader. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position is rewound to 0 after writing, otherwise createFromParcel would read from
        // the end of the data.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unparceled lazily, so the test's class loader is set for them to find the
        // app's Parcelable classes.
        delivered.setExtrasClassLoader(VideoTest.class.getClassLoader());
        return delivered;
    }

    private static int rows(VideoAnalysisActivity activity) {
        // The adapter is created only after the first load, so a null adapter counts as zero rows.
        return activity.getVideoAdapter() == null ? 0 : activity.getVideoAdapter().getItemCount();
    }

    private static VideoAnalysisModelKt video(VideoAnalysisActivity activity, int position) {
        return activity.getVideoAdapter().getData().get(position);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Only laid-out positions have a view holder; asking for a position that is not bound
        // fails here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    private static DialogFragment dialog(VideoAnalysisActivity activity) {
        // The naming and thumbnail dialogs are both shown under this tag, so this returns
        // whichever is showing, or null.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
    }

    /** Taps an item of the popup menu that is showing, as a finger would. */
    @SuppressWarnings("unchecked")
    private static void menu(String title) throws Exception {
        // The wait lets the popup attach its window; the popup is taken to be the last root the
        // window manager added.
        idle(50);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView list = listIn(roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // performItemClick runs the menu's own item listener, as a tap on that row would;
                // the wait after it lets the resulting dialog or screen appear.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle(50);
                return;
            }
        }
        // Fails the test by name when the showing menu has no item with that title.
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when none is
     * found.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case, and the
        // first match is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static View viewWithDescription(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for a content description, for controls that show an icon and
        // no text.
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }
}
