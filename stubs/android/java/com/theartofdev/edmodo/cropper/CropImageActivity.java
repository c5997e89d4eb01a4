/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. The crop is real but
 * not interactive: CropImageActivity crops the centre of the image to the requested aspect ratio.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source uri, turns it upright by its EXIF orientation, cuts the largest centred rectangle of
 * aspectRatioX:aspectRatioY, scales it to fit outputRequestWidth x outputRequestHeight (when set) and writes
 * it as JPEG to outputUri, or to a file in the cache directory. Returns CropImage.ActivityResult with
 * RESULT_OK, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the crop failed.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        Intent result = new Intent();
        try {
            Uri output = crop(source, options != null ? options : new CropImageOptions());
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(output, null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source, CropImageOptions options) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Failed to decode image: " + source);
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

        float ratioX = options.aspectRatioX > 0 ? options.aspectRatioX : 1;
        float ratioY = options.aspectRatioY > 0 ? options.aspectRatioY : 1;
        // size of the upright image, then of the largest centred crop of the wanted aspect
        int uprightWidth = degrees % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int uprightHeight = degrees % 180 == 0 ? bounds.outHeight : bounds.outWidth;
        float cropWidth = Math.min(uprightWidth, uprightHeight * ratioX / ratioY);
        float cropHeight = cropWidth * ratioY / ratioX;
        float scale = 1f;
        if (options.outputRequestWidth > 0 && options.outputRequestHeight > 0) {
            scale = Math.min(options.outputRequestWidth / cropWidth, options.outputRequestHeight / cropHeight);
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (scale * decode.inSampleSize * 2 <= 1f) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + source);
        }
        if (degrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
            if (upright != bitmap) {
                bitmap.recycle();
            }
            bitmap = upright;
        }

        float sample = (float) bitmap.getWidth() / uprightWidth;
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(cropWidth * sample)));
        int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(cropHeight * sample)));
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        Uri output = options.outputUri;
        if (output == null || Uri.EMPTY.equals(output)) {
            output = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (out == null || !scaled.compress(Bitmap.CompressFormat.JPEG,
                    Math.max(0, Math.min(100, options.outputQuality)), out)) {
                throw new IOException("Failed to write the cropped image: " + output);
            }
        }
        return output;
    }
}
