/*
 * Stand-in for the K4L video trimmer (life.knowledge4:k4l-video-trimmer), which no registry serves.
 * A small stand-in written from this app's callers (TrimmerActivity): the trimmer's result listener.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    /** The trimmed video; the source itself when the whole video was chosen. */
    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
