/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. The crop is real but
 * not interactive: CropImageActivity crops the centre of the image to the requested aspect ratio.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** Crop settings; guidelines, cropShape, showProgressBar and maxZoom are kept but have no effect without a crop view. */
public class CropImageOptions implements Parcelable {

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean showProgressBar = true;
    public int maxZoom = 4;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    /**
     * Never read by CropImageActivity here, which always cuts to aspectRatioX:aspectRatioY (1:1 by
     * default). In the library, the crop window keeps that ratio only when this flag is set, and
     * is otherwise free.
     */
    public boolean fixAspectRatio;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public int outputQuality = 90;
    public Uri outputUri;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        showProgressBar = in.readByte() != 0;
        maxZoom = in.readInt();
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        fixAspectRatio = in.readByte() != 0;
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputQuality = in.readInt();
        outputUri = Uri.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(guidelines.ordinal());
        dest.writeByte((byte) (showProgressBar ? 1 : 0));
        dest.writeInt(maxZoom);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputQuality);
        Uri.writeToParcel(dest, outputUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
