/*
 * Collects the options for a video capture screen and turns them into a launch Intent. The public
 * fields hold the settings, and the nested Builder fills them with chained setters. Builder.start
 * calls createIntent and hands the Intent to the stored activity's startActivityForResult.
 * createIntent first picks CaptureActivity2 or CaptureActivity by querying the camera service. It
 * then copies the always-sent options as extras and adds each optional numeric or resource option
 * only when it differs from its unset value.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.norvirex.academy.R;
import com.dalronex.CaptureActivity;
import com.dalronex.CaptureActivity2;

import app.util.MediaUtils;

/**
 * The fields are read only when createIntent runs, so changing them after an Intent is built does
 * not affect that Intent.
 */
public class CaptureConfig {

    /**
     * activity is the one that launches the capture screen in Builder.start; context is the same
     * object, used to reach the camera service and to build the Intent.
     */
    public Activity activity;
    public Context context;

    public boolean enabled = false;

    /**
     * Sent as length_limit on every Intent, so the default -1 reaches the capture activity
     * unchanged; autoRecord is handled the same way.
     */
    public long lengthLimit = -1;
    public boolean allowRetry = true;
    public boolean autoSubmit = false;
    public String saveDir;
    public int primaryColor;
    public boolean showPortraitWarning = true;
    public boolean allowChangeCamera = true;
    public boolean defaultToFrontFacing = false;
    public boolean countdownImmediately = false;
    public boolean retryExits = false;
    public boolean restartTimerOnRetry = false;
    public boolean continueTimerInPlayback = true;
    public boolean forceBasicCapture = false;
    public boolean audioDisabled = false;
    public long autoRecord = -1;

    /**
     * These stay out of the Intent while at their defaults. The first five need a value above
     * zero, while maxAllowedFileSize and qualityProfile need a value above -1, so 0 is sent for
     * those two but not for the others.
     */
    public int videoBitRate = -1;
    public int audioEncodingBitRate = -1;
    public int videoFrameRate = -1;
    public int videoPreferredHeight = -1;
    public float videoPreferredAspect = -1f;
    public long maxAllowedFileSize = -1;
    public int qualityProfile = -1;

    /**
     * Resource ids where 0 means unset; a 0 leaves the matching extra out of the Intent.
     */
    public int iconRecord, iconStop, iconFrontCamera, iconRearCamera, iconPlay, iconPause, labelConfirm;
    /**
     * Always sent as screen_orientation, including the default 0.
     */
    public int screenOrientation = 0;

    /**
     * Stores the activity as both activity and context, and fills primaryColor through
     * MediaUtils.resolveColor with R.attr.colorPrimary, so the primary_color extra has a value
     * even when nothing sets it.
     */
    public CaptureConfig(Activity activity) {
        this.context = activity;
        this.activity = activity;
        primaryColor = MediaUtils.resolveColor(activity, R.attr.colorPrimary);
    }

    /**
     * Builds the Intent without starting it. Each call checks the cameras again and reads the
     * fields as they are at that moment.
     */
    public Intent createIntent() {
        Class<?> activityClass;
        if (!forceBasicCapture) {
            // The Camera2-based activity is used only when every camera reports better than legacy hardware support.
            boolean camera2Supported = false;
            // With a null context the check is skipped and camera2Supported stays false, so the
            // basic CaptureActivity is chosen.
            if (context != null) {
                try {
                    // "camera" is the value of Context.CAMERA_SERVICE.
                    CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
                    String[] cameraIdList = cameraManager.getCameraIdList();
                    // An empty camera list also leaves camera2Supported false.
                    if (cameraIdList.length != 0) {
                        boolean allCamerasSupported = true;
                        for (String cameraId : cameraIdList) {
                            // A null or blank id counts as unsupported, and the first failing
                            // camera ends the loop. Example: with ids "0" and "1", if "1" reports
                            // LEGACY, allCamerasSupported becomes false and CaptureActivity is
                            // used.
                            if (cameraId == null || cameraId.trim().isEmpty() || cameraManager.getCameraCharacteristics(cameraId)
                                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue()
                                    == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                                allCamerasSupported = false;
                                break;
                            }
                        }
                        camera2Supported = allCamerasSupported;
                    }
                } catch (Throwable e) {
                    // camera2Supported is assigned only after the loop completes, so any exception
                    // thrown while querying leaves it false and the choice falls back to
                    // CaptureActivity.
                    e.printStackTrace();
                }
            }
            if (camera2Supported) {
                activityClass = CaptureActivity2.class;
            } else {
                activityClass = CaptureActivity.class;
            }
        } else {
            activityClass = CaptureActivity.class;
        }
        // still_shot is false on every Intent built here.
        Intent intent = new Intent(context, activityClass).putExtra("length_limit", lengthLimit).putExtra("allow_retry", allowRetry)
                .putExtra("auto_submit", autoSubmit).putExtra("save_dir", saveDir).putExtra("primary_color", primaryColor)
                .putExtra("show_portrait_warning", showPortraitWarning).putExtra("allow_change_camera", allowChangeCamera)
                .putExtra("default_to_front_facing", defaultToFrontFacing).putExtra("countdown_immediately", countdownImmediately)
                .putExtra("retry_exits", retryExits)
                .putExtra("restart_timer_on_retry", restartTimerOnRetry).putExtra("continue_timer_in_playback", continueTimerInPlayback)
                .putExtra("still_shot", false).putExtra("auto_record", autoRecord).putExtra("audio_disabled", audioDisabled)
                .putExtra("screen_orientation", screenOrientation);
        // Example: the default -1 and an explicit 0 both leave video_bit_rate out of the Intent.
        if (videoBitRate > 0) {
            intent.putExtra("video_bit_rate", videoBitRate);
        }
        if (audioEncodingBitRate > 0) {
            intent.putExtra("audio_encoding_bit_rate", audioEncodingBitRate);
        }
        if (videoFrameRate > 0) {
            intent.putExtra("video_frame_rate", videoFrameRate);
        }
        if (videoPreferredHeight > 0) {
            intent.putExtra("video_preferred_height", videoPreferredHeight);
        }
        if (videoPreferredAspect > 0f) {
            intent.putExtra("video_preferred_aspect", videoPreferredAspect);
        }
        // Here 0 passes the check, so a file size limit of 0 is sent; only negative values are
        // skipped.
        if (maxAllowedFileSize > -1) {
            intent.putExtra("max_allowed_file_size", maxAllowedFileSize);
        }
        if (qualityProfile > -1) {
            intent.putExtra("quality_profile", qualityProfile);
        }
        if (iconRecord != 0) {
            intent.putExtra("icon_record", iconRecord);
        }
        if (iconStop != 0) {
            intent.putExtra("icon_stop", iconStop);
        }
        if (iconFrontCamera != 0) {
            intent.putExtra("icon_front_camera", iconFrontCamera);
        }
        if (iconRearCamera != 0) {
            intent.putExtra("icon_rear_camera", iconRearCamera);
        }
        if (iconPlay != 0) {
            intent.putExtra("icon_play", iconPlay);
        }
        if (iconPause != 0) {
            intent.putExtra("icon_pause", iconPause);
        }
        if (labelConfirm != 0) {
            intent.putExtra("label_confirm", labelConfirm);
        }
        return intent;
    }

    /**
     * Sets the options one by one and starts the capture screen for a result in the activity.
     */
    public static class Builder {
        /**
         * Public, so fields without a setter, such as lengthLimit, autoRecord or audioDisabled,
         * can be set directly before start.
         */
        public final CaptureConfig config;

        public Builder(Activity activity) {
            config = new CaptureConfig(activity);
        }

        public Builder setSaveDir(String saveDir) {
            config.saveDir = saveDir;
            return this;
        }

        public Builder setShowPortraitWarning(boolean showPortraitWarning) {
            config.showPortraitWarning = showPortraitWarning;
            return this;
        }

        public Builder setAllowRetry(boolean allowRetry) {
            config.allowRetry = allowRetry;
            return this;
        }

        public Builder setDefaultToFrontFacing(boolean defaultToFrontFacing) {
            config.defaultToFrontFacing = defaultToFrontFacing;
            return this;
        }

        public Builder setVideoBitRate(int videoBitRate) {
            config.videoBitRate = videoBitRate;
            return this;
        }

        public Builder setAudioEncodingBitRate(int audioEncodingBitRate) {
            config.audioEncodingBitRate = audioEncodingBitRate;
            return this;
        }

        public Builder setAutoSubmit(boolean autoSubmit) {
            config.autoSubmit = autoSubmit;
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            config.videoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setVideoPreferredAspect(float videoPreferredAspect) {
            config.videoPreferredAspect = videoPreferredAspect;
            return this;
        }

        public Builder setQualityProfile(int qualityProfile) {
            config.qualityProfile = qualityProfile;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            config.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setVideoPreferredHeight(int videoPreferredHeight) {
            config.videoPreferredHeight = videoPreferredHeight;
            return this;
        }

        public Builder setForceBasicCapture(boolean forceBasicCapture) {
            config.forceBasicCapture = forceBasicCapture;
            return this;
        }

        public Builder setIconRecord(int iconRecord) {
            config.iconRecord = iconRecord;
            return this;
        }

        public Builder setIconStop(int iconStop) {
            config.iconStop = iconStop;
            return this;
        }

        public Builder setIconFrontCamera(int iconFrontCamera) {
            config.iconFrontCamera = iconFrontCamera;
            return this;
        }

        public Builder setIconRearCamera(int iconRearCamera) {
            config.iconRearCamera = iconRearCamera;
            return this;
        }

        public Builder setIconPlay(int iconPlay) {
            config.iconPlay = iconPlay;
            return this;
        }

        public Builder setIconPause(int iconPause) {
            config.iconPause = iconPause;
            return this;
        }

        public Builder setLabelConfirm(int labelConfirm) {
            config.labelConfirm = labelConfirm;
            return this;
        }

        /**
         * Builds the Intent at call time and launches it from the activity given to the
         * constructor; the result comes back to that activity's onActivityResult with this
         * requestCode.
         */
        public void start(int requestCode) {
            config.activity.startActivityForResult(config.createIntent(), requestCode);
        }
    }
}
