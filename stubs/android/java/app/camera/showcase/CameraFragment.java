/*
 * Stand-in for the capture screen of material-camera (com.afollestad:material-camera 0.4.x, here under
 * app.camera / com.dalronex), which no registry serves and which needs a camera. A small stand-in written
 * from this app's callers (CaptureConfig, CaptureActivity, CaptureActivity2): only what the app uses.
 */
package app.camera.showcase;

/** The camera screen of the basic capture activity. */
public class CameraFragment extends BaseCameraFragment {
}
