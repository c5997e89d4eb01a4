/*
 * Stand-in for the capture screen of material-camera (com.afollestad:material-camera 0.4.x, here under
 * app.camera / com.dalronex), which no registry serves and which needs a camera. A small stand-in written
 * from this app's callers (CaptureConfig, CaptureActivity, CaptureActivity2): only what the app uses.
 */
package app.camera.showcase;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the camera fragment that the subclass makes and, once a video is recorded, hands it back:
 * RESULT_OK with the file's Uri as the data, as material-camera does.
 */
public abstract class BaseCaptureActivity extends AppCompatActivity {

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(container.getId(), createFragment()).commit();
        }
    }

    /** The folder CaptureConfig asked for, or the app's files folder. */
    public String getSaveDir() {
        String dir = getIntent().getStringExtra("save_dir");
        return dir != null ? dir : getFilesDir().getAbsolutePath();
    }

    /**
     * This finishes as soon as the file exists, whereas material-camera by default first shows a
     * playback screen where the video can be kept or retaken.
     */
    public void useMedia(String uri) {
        setResult(RESULT_OK, new Intent().setDataAndType(Uri.parse(uri), "video/mp4"));
        finish();
    }

    public void onCaptureError(Exception e) {
        setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", e));
        finish();
    }
}
