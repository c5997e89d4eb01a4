/*
 * Stand-in for the K4L video trimmer (life.knowledge4:k4l-video-trimmer), which no registry serves.
 * A small stand-in written from this app's callers (TrimmerActivity): told when the video is ready to play.
 */
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
