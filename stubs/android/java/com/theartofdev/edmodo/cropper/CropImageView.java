/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. The crop is real but
 * not interactive: CropImageActivity crops the centre of the image to the requested aspect ratio.
 */
package com.theartofdev.edmodo.cropper;

/** Only the option enums of the crop view are used by the app; there is no view here. */
public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
