/*
 * A pick starts in pickFromCamera or pickFromGallery and ends in onActivityResult, which the host
 * must forward along with onRequestPermissionsResult; a missing CAMERA permission is asked for
 * first and the camera opens once granted. The camera writes into cameraFile through a
 * FileProvider Uri, the gallery returns a content Uri. storeImage reads the source three times
 * (bounds, sampled decode, EXIF), turns it upright and writes a new IMG_ JPEG whose path goes to
 * the callback. cameraFile and the requested size survive recreation through saveState and
 * restoreState.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery, and reports it as a local JPEG
 * file (upright, downsampled towards the requested size) to the callback. The camera needs the
 * CAMERA permission, which is asked for here when missing. The screens call the members by
 * different names, so each has an alias.
 */
public class ImagePicker {

    /**
     * The host's own request codes must avoid these three, since results are routed by code alone.
     */
    public static final int REQUEST_CAMERA = 7101;
    public static final int REQUEST_GALLERY = 7102;
    public static final int REQUEST_CAMERA_PERMISSION = 7103;

    private static final String KEY_CAMERA_FILE = "image_picker_camera_file";
    private static final String KEY_WIDTH = "image_picker_width";
    private static final String KEY_HEIGHT = "image_picker_height";

    /**
     * onImageSelected gets the path of the local file. The screens name the error callback
     * differently; onError passes it on to onSelectError and then onImageSelectError.
     */
    public interface ImageSelectCallback {
        void onImageSelected(String file);

        /**
         * Overriding onError cuts off the other two; overriding onSelectError or
         * onImageSelectError still gets every error through this chain.
         */
        default void onError() {
            onSelectError();
        }

        default void onSelectError() {
            onImageSelectError();
        }

        default void onImageSelectError() {
        }
    }

    private final Activity activity;
    private ImageSelectCallback callback;
    private int requestedWidth;
    private int requestedHeight;
    /**
     * Set just before the camera starts, kept through saved state, and deleted only after its
     * image is copied to a new file.
     */
    private File cameraFile;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public ImageSelectCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageSelectCallback callback) {
        this.callback = callback;
    }

    public ImageSelectCallback getSelectCallback() {
        return callback;
    }

    public void setSelectCallback(ImageSelectCallback callback) {
        this.callback = callback;
    }

    public void setImageFromCameraCallback(ImageSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * The picked image is halved while both sides stay at least this large (0 keeps it whole).
     */
    public void setSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    public void setRequestedSize(int width, int height) {
        setSize(width, height);
    }

    /**
     * The passed activity does the permission check, the FileProvider lookup and the launch; the
     * field activity is used for the folder and for the retry after a grant.
     */
    public void pickFromCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        try {
            // The catch also covers getUriForFile throwing when cameraFile lies outside the
            // provider's configured paths, and there being no camera app to start.
            cameraFile = newImageFile("CAM_");
            // The authority is the package name plus .provider, which must match a FileProvider
            // declared by the app.
            Uri output = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            reportError();
        }
    }

    public void openCamera(Activity activity) {
        pickFromCamera(activity);
    }

    public void pickFromGallery(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
            reportError();
        }
    }

    public void pickImage(Activity activity) {
        pickFromGallery(activity);
    }

    /**
     * Acts only on this picker's request codes; a cancelled pick reports nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        // Cancel or failure reports nothing and leaves cameraFile, the empty temp file, in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // With EXTRA_OUTPUT the photo is in cameraFile, not in data, so the camera branch reads
        // the file; a camera result after cameraFile was lost becomes an error.
        Uri source = requestCode == REQUEST_CAMERA
                ? (cameraFile != null ? Uri.fromFile(cameraFile) : null)
                : (data != null ? data.getData() : null);
        if (source == null) {
            reportError();
            return;
        }
        String path;
        try {
            // Any failure here, such as a non-image, a decode or write failure or a resolver
            // refusing the Uri, becomes one onError call.
            path = storeImage(source);
        } catch (Exception e) {
            e.printStackTrace();
            reportError();
            return;
        }
        // Deleted only after the copy succeeded; the IMG_ file is what the callback gets.
        if (requestCode == REQUEST_CAMERA) {
            cameraFile.delete();
            cameraFile = null;
        }
        if (callback != null) {
            callback.onImageSelected(path);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the CAMERA permission asked for by pickFromCamera: granted opens the camera, refused
     * reports an error.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as after an interrupted request, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFromCamera(activity);
        } else {
            reportError();
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getPath());
        }
        // The size is saved with the file because storeImage reads it when the result arrives,
        // which may be after recreation.
        outState.putInt(KEY_WIDTH, requestedWidth);
        outState.putInt(KEY_HEIGHT, requestedHeight);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String path = savedInstanceState.getString(KEY_CAMERA_FILE);
        cameraFile = path != null ? new File(path) : null;
        requestedWidth = savedInstanceState.getInt(KEY_WIDTH, requestedWidth);
        requestedHeight = savedInstanceState.getInt(KEY_HEIGHT, requestedHeight);
    }

    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void restoreState(Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState);
    }

    private void reportError() {
        if (callback != null) {
            callback.onError();
        }
    }

    private File newImageFile(String prefix) throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile(prefix, ".jpg", dir);
    }

    /**
     * Decodes source, turns it upright by its EXIF orientation and writes it as a new JPEG file.
     */
    private String storeImage(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the stream is
        // used up, so later passes reopen the Uri.
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A stream that is not a decodable image leaves the sizes at -1, so it fails here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // Doubles the sample size while halving once more keeps both sides at or above the
        // request. For 4000x3000 and 1000x1000: 2 gives 2000x1500, 4 would give 1000x750, so the
        // loop stops at 2. A zero or negative request skips it.
        while (requestedWidth > 0 && requestedHeight > 0
                && bounds.outWidth / (decode.inSampleSize * 2) >= requestedWidth
                && bounds.outHeight / (decode.inSampleSize * 2) >= requestedHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // The InputStream constructor of android.media.ExifInterface exists from API 24; below
        // that the image is treated as upright.
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        }
        // Only the three plain rotations turn the bitmap; every other orientation value, mirrored
        // ones included, gives 0.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(degrees);
            // A 90 or 270 turn swaps the sides, e.g. 2000x1500 becomes 1500x2000; true filters the
            // rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        }
        File file = newImageFile("IMG_");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return file.getPath();
    }
}
