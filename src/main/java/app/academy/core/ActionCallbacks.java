package app.academy.core;

/**
 * Three separate callbacks for the main action, a retry and a reset. None of them carries
 * arguments.
 * AppUtils.showImageSourceDialog calls onCameraSelected, onGalleryRequested and onRetry. The screens
 * name the camera and gallery callbacks differently, so the defaults pass each call down to the name a
 * screen overrides: onCameraSelected -> onAction -> requestCameraPermission -> onCameraRequested, and
 * onGalleryRequested -> onReset.
 */
public interface ActionCallbacks {
    default void onAction() { requestCameraPermission(); }
    default void onRetry() { }
    void onReset();

    default void onCameraSelected() { onAction(); }

    default void requestCameraPermission() { onCameraRequested(); }

    default void onCameraRequested() { }

    default void onGalleryRequested() { onReset(); }
}
