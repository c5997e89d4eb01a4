/*
 * crop() checks the input, makes an empty CROP_ JPEG in the app's pictures folder (or its internal
 * files folder), remembers both files and starts the crop screen with the aspect, fixed-aspect
 * flag, output size and output Uri set on the builder. The host must forward its onActivityResult
 * here, which reports once through report() and then clears the remembered files. Those two files
 * are the only state between the two calls, so the host also forwards saveState and restoreState
 * to keep them across recreation.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;

import app.util.MediaUtils;

/**
 * Crops an image file through the crop screen (CropImage) to aspectX:aspectY, scaled to the output
 * size, into a new JPEG file, and reports the result to the callback from onActivityResult. The
 * screens call the members by different names, so each has an alias.
 */
public class ImageCropper {

    /**
     * success when a crop returns a Uri; error_illegal_input_file for a null or non-file input;
     * error_illegal_out_file otherwise.
     */
    public enum ImageUploadResult {
        success, error_illegal_input_file, error_illegal_out_file
    }

    /**
     * The screens name the result callback differently; onUploadResult passes it on to
     * onCropResult and then onImageUploaded. uri is the cropped file's Uri on success.
     */
    public interface ImageUploadCallback {
        /**
         * Overriding onUploadResult cuts off the other two; overriding only onCropResult or
         * onImageUploaded still receives every result through this chain.
         */
        default void onUploadResult(ImageUploadResult result, File inputFile, File outputFile, Uri uri) {
            onCropResult(result, inputFile, outputFile, uri);
        }

        default void onCropResult(ImageUploadResult result, File inputFile, File outputFile, Uri uri) {
            onImageUploaded(result, inputFile, outputFile, uri);
        }

        default void onImageUploaded(ImageUploadResult result, File inputFile, File outputFile, Uri uri) {
        }
    }

    /**
     * These keys differ from ImagePicker's keys, so both helpers can save into one Bundle, as
     * AddAcademyActivityKt does.
     */
    private static final String KEY_INPUT = "image_cropper_input";
    private static final String KEY_OUTPUT = "image_cropper_output";

    private final Activity activity;
    private ImageUploadCallback callback;
    /**
     * 0 until a setter runs; the Width/X and Height/Y setters write the same two fields.
     */
    private int outputWidth;
    private int outputHeight;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixAspect;
    private boolean scale;
    /**
     * Set only once crop() has an output file and starts the screen; cleared after a non-cancelled
     * result, so a cancelled crop leaves them in place.
     */
    private File inputFile;
    private File outputFile;

    public ImageCropper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Where the crop screen is started from and its result returns to (the activity).
     */
    public Object getHost() {
        return activity;
    }

    public Context context() {
        return activity;
    }

    public ImageUploadCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageUploadCallback callback) {
        this.callback = callback;
    }

    public ImageUploadCallback getUploadCallback() {
        return callback;
    }

    public void setUploadCallback(ImageUploadCallback callback) {
        this.callback = callback;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getOutputX() {
        return outputWidth;
    }

    public void setOutputX(int outputX) {
        this.outputWidth = outputX;
    }

    public int getOutputY() {
        return outputHeight;
    }

    public void setOutputY(int outputY) {
        this.outputHeight = outputY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public void setFixAspect(boolean fixAspect) {
        this.fixAspect = fixAspect;
    }

    public boolean getFixAspectRatio() {
        return fixAspect;
    }

    public void setFixAspectRatio(boolean fixAspect) {
        this.fixAspect = fixAspect;
    }

    public boolean getFixedAspect() {
        return fixAspect;
    }

    public void setFixedAspect(boolean fixAspect) {
        this.fixAspect = fixAspect;
    }

    /**
     * Kept for the callers; the crop is always scaled to the output size when one is set.
     */
    public boolean getScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    /**
     * A missing input file or an output file that cannot be made is reported at once; otherwise
     * the crop screen opens and the result comes through onActivityResult.
     */
    public void crop(File input) {
        // isFile() is false for a directory as well as for a missing path; the input is passed
        // back to the callback with no output.
        if (input == null || !input.isFile()) {
            report(ImageUploadResult.error_illegal_input_file, input, null, null);
            return;
        }
        File output;
        try {
            // getExternalFilesDir gives null when shared storage is not available, hence the
            // fallback to internal storage.
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            // A folder that cannot be made becomes an IOException, so it reports like a failed
            // createTempFile.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // createTempFile makes a new empty file with a unique name; the crop screen writes
            // into it.
            output = File.createTempFile("CROP_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            report(ImageUploadResult.error_illegal_out_file, input, null, null);
            return;
        }
        inputFile = input;
        outputFile = output;
        CropImage.ActivityBuilder builder = MediaUtils.cropOf(Uri.fromFile(input));
        builder.options.aspectRatioX = aspectX;
        builder.options.aspectRatioY = aspectY;
        builder.options.fixAspectRatio = fixAspect;
        builder.options.outputRequestWidth = outputWidth;
        builder.options.outputRequestHeight = outputHeight;
        builder.options.outputUri = Uri.fromFile(output);
        // builder.start uses CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, the code onActivityResult
        // filters on.
        builder.start(activity);
    }

    /**
     * Acts only on the crop screen's request code. A cancelled crop reports nothing; a failed one
     * reports error_illegal_out_file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes leave the stored files untouched, so a host can pass every result to
        // both ImagePicker and this cropper.
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        // All four checks must hold; any other result code, a missing result or a null Uri is
        // reported as error_illegal_out_file with the stored files.
        if (resultCode == Activity.RESULT_OK && result != null && result.isSuccessful() && result.getUri() != null) {
            Uri uri = result.getUri();
            File output = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : outputFile;
            report(ImageUploadResult.success, inputFile, output, uri);
        } else {
            report(ImageUploadResult.error_illegal_out_file, inputFile, outputFile, null);
        }
        // Cleared after report, so the callback still sees both files; a later result without a
        // new crop() reports null files.
        inputFile = null;
        outputFile = null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (inputFile != null) {
            outState.putString(KEY_INPUT, inputFile.getPath());
        }
        if (outputFile != null) {
            outState.putString(KEY_OUTPUT, outputFile.getPath());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String input = savedInstanceState.getString(KEY_INPUT);
        String output = savedInstanceState.getString(KEY_OUTPUT);
        inputFile = input != null ? new File(input) : null;
        outputFile = output != null ? new File(output) : null;
    }

    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void restoreState(Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState);
    }

    /**
     * With no callback set, the result is dropped.
     */
    private void report(ImageUploadResult result, File input, File output, Uri uri) {
        if (callback != null) {
            callback.onUploadResult(result, input, output, uri);
        }
    }
}
