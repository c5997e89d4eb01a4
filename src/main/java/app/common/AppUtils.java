/*
 * Static helpers used across the app's screens. They cover Glide image loading with random color
 * placeholders and size-specific URL rewriting; custom alert, confirm, permission, image-source
 * and loading dialogs; banners and toasts keyed by a 1/2/3 type code; date and file-size
 * formatting; keyboard hiding; share and dial intents; and string checks. The only shared state is
 * the PreferenceStore key pref_key_app_guide_language: toggleLanguage flips it between en and hi,
 * and getLocalizedString reads it to resolve string resources in that locale, which is how
 * showNewAlert's language label re-renders an open dialog. isEmpty is the common emptiness test
 * and treats the text "null" as empty. Many methods catch and print exceptions instead of
 * throwing, so a failure shows up as nothing displayed or as a null or empty return.
 */
package app.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.academy.core.ActionCallbacks;
import app.academy.core.GlideRequestBuilder;
import app.academy.core.GlideRequestManager;
import app.academy.widget.text.CustomTypefaceSpan;

import com.andrognito.flashbar.Flashbar;
import com.andrognito.flashbar.anim.FlashAnim;
import com.andrognito.flashbar.anim.FlashAnimBarBuilder;
import com.andrognito.flashbar.anim.FlashAnimIconBuilder;
import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.android.view.CircleImageView;
import com.norvirex.android.view.EditText;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import com.orhanobut.logger.Logger;

/**
 * All members are static and the only fields are string constants, so calls share nothing except
 * what they read or write through PreferenceStore and the NorviRex singleton.
 */
public class AppUtils {
    /**
     * Last path segment of the folder built by getVideoDirectory, which saveBitmap also writes
     * into.
     */
    private static final String VIDEOS_FOLDER = "videos";
    /**
     * Stored under pref_key_app_guide_language; toggleLanguage flips between this code and
     * LANG_CODE_HI, and getLocalizedString turns whichever is stored into a Locale.
     */
    public static final String LANG_CODE_EN = "en";
    public static final String LANG_CODE_HI = "hi";

    /**
     * Sources are tried in order: file when loadFromFile, then a drawable when imageResource > 0,
     * then imgUri. It returns quietly for a null context or a finishing AppCompatActivity, and any
     * exception is printed and swallowed.
     */
    public static void loadImage(Context context, String imgUri, ImageView imageView, boolean isAsBitmap, boolean isCenterCrop, int imageResource, boolean loadFromFile, File file, String size, String url) {
        // A null context returns before Glide is touched, so the ImageView keeps whatever it
        // already showed.
        if (context == null) {
            return;
        }
        // Only AppCompatActivity gets the finishing test; a plain Activity or other Context goes
        // straight on to Glide.
        if (context instanceof AppCompatActivity) {
            // skip when the activity is finishing
            if (((AppCompatActivity) context).isFinishing()) {
                return;
            }
        }
        try {
            if (loadFromFile) {
                // the file is set directly as the request model
                RequestBuilder<Drawable> request = GlideRequestManager.with(context).asDrawable();
                // The cast assumes GlideRequestManager's asDrawable builder is a
                // GlideRequestBuilder; a ClassCastException here would land in the catch at the
                // end.
                GlideRequestBuilder fileRequest = (GlideRequestBuilder) request;
                fileRequest.load(file);
                // The error image is the fixed academies_icon drawable, while the placeholder is a
                // random color from getPlaceholderDrawable.
                fileRequest.error(R.drawable.academies_icon)
                        .placeholder(getPlaceholderDrawable(context))
                        .into(imageView);
            } else if (imageResource > 0) {
                //loading image from drawable
                ((GlideRequestBuilder) GlideRequestManager.with(context).asDrawable().load(imageResource))
                        .error(R.drawable.academies_icon)
                        .placeholder(getPlaceholderDrawable(context))
                        .into(imageView);
            } else {
                // The size rewrite runs only when size passes isEmpty; a null imgUri reaching the
                // contains calls below throws and ends in the catch.
                if (!isEmpty(size)) {

                    String[] array = null;
                    // Splitting on the marker drops the marker itself: for imgUri
                    // "base/academy_app/a.png", url "thumbs/" and size "m", array is ["base/",
                    // "a.png"], and the result is "base/thumbs/300x300/a.png".
                    if (imgUri.contains("user_profile/")) {
                        array = imgUri.split("user_profile/");
                    } else if (imgUri.contains("academy_app/")) {
                        array = imgUri.split("academy_app/");
                    }

                    // A URI without either marker, or one that ends right at the marker (split
                    // drops the trailing empty string, so the length is 1), stays unchanged. A
                    // size other than s, m, l or sq also leaves it unchanged.
                    if (array != null && array.length > 1) {
                        // Size codes are compared without case and map to fixed path segments: s
                        // gives 150x150, m 300x300, l 800x500 and sq 800x800.
                        if (size.equalsIgnoreCase("s")) {
                            imgUri = array[0] + url + "150x150/" + array[1];
                        } else if (size.equalsIgnoreCase("m")) {
                            imgUri = array[0] + url + "300x300/" + array[1];
                        } else if (size.equalsIgnoreCase("l")) {
                            imgUri = array[0] + url + "800x500/" + array[1];
                        } else if (size.equalsIgnoreCase("sq")) {
                            imgUri = array[0] + url + "800x800/" + array[1];
                        }
                    }
                }
                // An empty or "null" imgUri, after any rewrite, ends here without a request, so
                // the view is left as it was.
                if (isEmpty(imgUri)) {
                    return;
                }
                //loading image from URL

                if (imageView instanceof CircleImageView) {
                    // isCenterCrop takes effect only together with isAsBitmap; isCenterCrop alone
                    // falls to the last branch, which does no cropping.
                    if (isAsBitmap && isCenterCrop) {
                        // getPlaceholderDrawable is called separately for the placeholder and for
                        // the error drawable, so each draws its own random color and the two may
                        // differ.
                        GlideRequestManager.with(context).load(imgUri).placeholder(getPlaceholderDrawable(context)).dontAnimate().centerCrop().apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context))).into(imageView);
                    } else if (isAsBitmap) {
                        GlideRequestManager.with(context).load(imgUri).placeholder(getPlaceholderDrawable(context)).dontAnimate().apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context))).into(imageView);
                    } else {
                        GlideRequestManager.with(context).load(imgUri).placeholder(getPlaceholderDrawable(context)).apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context))).into(imageView);
                    }
                } else {
                    // A 300 ms cross-fade, shared by the three branches below.
                    DrawableCrossFadeFactory transformer =
                            new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

                    if (isAsBitmap && isCenterCrop) {
                        GlideRequestBuilder<Drawable> request = GlideRequestManager.with(context).load(imgUri)
                                .placeholder(getPlaceholderDrawable(context))
                                .dontAnimate()
                                .centerCrop();
                        request.transition(DrawableTransitionOptions.withCrossFade(transformer));
                        // DiskCacheStrategy.ALL keeps both the downloaded original and the
                        // transformed result in Glide's disk cache, so later loads of the same URL
                        // can skip the network.
                        request.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context)))
                                .into(imageView);
                    } else if (isAsBitmap) {
                        GlideRequestBuilder<Drawable> request = GlideRequestManager.with(context).load(imgUri)
                                .placeholder(getPlaceholderDrawable(context))
                                .dontAnimate();
                        request.transition(DrawableTransitionOptions.withCrossFade(transformer));
                        request.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context)))
                                .into(imageView);
                    } else {
                        GlideRequestBuilder<Drawable> request = GlideRequestManager.with(context).load(imgUri)
                                .placeholder(getPlaceholderDrawable(context));
                        request.transition(DrawableTransitionOptions.withCrossFade(transformer));
                        request.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(new RequestOptions().dontAnimate().error(getPlaceholderDrawable(context)))
                                .into(imageView);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or starting a request is only printed; the view keeps its
            // previous content.
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, String type, String imagePath, String subjectTitle, String message) {
        Intent share = null;
        try {
            share = new Intent(Intent.ACTION_SEND);
            share.setType(type);

            // The authority is the package name plus ".provider", so a FileProvider must be
            // declared under exactly that authority and must cover imagePath. Otherwise
            // getUriForFile throws, the catch swallows the exception, and no chooser appears.
            Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(imagePath));
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The text extra is added only when message passes isEmpty, so blank or "null"
            // messages are left off.
            if (!AppUtils.isEmpty(message)) {
                share.putExtra(Intent.EXTRA_TEXT, message);
            }
            // These grants let the app picked in the chooser open the content URI; without them it
            // has no access to the file behind it.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, subjectTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showAlertDialog, there is no finishing check or try block here, so a non-Activity
     * context fails the cast below and the exception reaches the caller. The cancel listener can
     * fire only when isCancelable is true.
     */
    public static void showCustomAlert(Context context, String title, CharSequence message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveButtonListener, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);

        // The view is inflated with no parent because the AlertDialog hosts it; the cast requires
        // context to be an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.raw_alert_dialog_custom, null);
        builder.setView(view);
        builder.setCancelable(isCancelable);
        TextView tvTitle = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvTitle);
        TextView tvMsg = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvMsg);
        // title must not be null; an empty title hides the title view instead of leaving a blank
        // line. message is a CharSequence, so spanned text such as createHighlightedText output
        // keeps its styling.
        if (title.length() == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        // One listener serves both buttons and receives DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE as its which argument to tell them apart. An empty negativeText leaves
        // only the positive button.
        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, positiveButtonListener);
        }
        tvMsg.setText(message);
        builder.setPositiveButton(positiveText, positiveButtonListener);

        final Dialog dialog = builder.create();
        // The cancel listener goes on the created dialog, because builder.setCancelable only
        // decides whether cancelling is allowed.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }


    /**
     * Same layout and button rules as showCustomAlert, but nothing happens while the activity is
     * finishing, every failure is printed instead of thrown, and there is no cancel listener.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveButtonListener, boolean isCancelable) {
        if (!((Activity) context).isFinishing()) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
                View view = ((Activity) context).getLayoutInflater().inflate(R.layout.raw_alert_dialog_custom, null);
                builder.setView(view);
                builder.setCancelable(isCancelable);
                TextView tvTitle = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvTitle);
                TextView tvMsg = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvMsg);
                // A null title or negativeText throws at its length call inside the try, so no
                // dialog appears.
                if (title.length() == 0)
                    tvTitle.setVisibility(View.GONE);
                else
                    tvTitle.setText(title);

                if (negativeText.length() != 0) {
                    builder.setNegativeButton(negativeText, positiveButtonListener);
                }
                tvMsg.setText(message);

                builder.setPositiveButton(positiveText, positiveButtonListener);

                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The buttons belong to the inflated layout, not to AlertDialog, so their listeners dismiss
     * the dialog by hand. The dialog is created before they are wired because both listeners close
     * over it.
     */
    public static void showConfirmDialog(final Activity context, String title, String message, String positiveText, String negativeText, boolean isCancelable, final View.OnClickListener onClickListener, final boolean isDismisible) {

        if (!context.isFinishing()) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
                View view = context.getLayoutInflater().inflate(R.layout.raw_confirm_dialog_custom, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(isCancelable);

                TextView tvTitle = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvTitle);
                TextView tvMsg = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvMsg);
                Button btnPositive = (com.norvirex.android.view.Button) view.findViewById(R.id.btnPositive);
                Button btnNegative = (com.norvirex.android.view.Button) view.findViewById(R.id.btnNegative);

                tvTitle.setText(title);
                // message is parsed as HTML, so tags such as <b> render and a literal "<" must be
                // escaped. The scrolling movement method lets long text scroll inside its own
                // view.
                tvMsg.setText(Html.fromHtml(message));
                tvMsg.setMovementMethod(new ScrollingMovementMethod());

                // A button whose text fails isEmpty is hidden, so passing "" as negativeText gives
                // a one-button dialog.
                if (isEmpty(positiveText)) {
                    btnPositive.setVisibility(View.GONE);
                } else {
                    btnPositive.setVisibility(View.VISIBLE);
                    btnPositive.setText(positiveText);
                }
                if (isEmpty(negativeText)) {
                    btnNegative.setVisibility(View.GONE);
                } else {
                    btnNegative.setVisibility(View.VISIBLE);
                    btnNegative.setText(negativeText);
                }

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With isDismisible false, the dialog stays up after the callback runs; it
                        // can still be cancelled when isCancelable is true.
                        if (isDismisible)
                            dialog.dismiss();

                        // onClickListener must not be null. It receives the clicked button, so
                        // comparing the view's id with btnPositive or btnNegative tells which was
                        // pressed.
                        onClickListener.onClick(view);
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The negative button always dismisses, whatever isDismisible says.
                        dialog.dismiss();
                        onClickListener.onClick(view);
                    }
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With isLocalize true, title and msg must be decimal string-resource ids, such as
     * String.valueOf(R.string.x); non-numeric text throws NumberFormatException inside the try and
     * no dialog appears. The dialog is not cancelable, so only the buttons close it.
     */
    public static void showNewAlert(Context context, int drawable, String title, String msg, String positiveText, String negativeText, View.OnClickListener onClickListener, boolean isLocalize) {
        if (!((Activity) context).isFinishing()) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
                View view = ((Activity) context).getLayoutInflater().inflate(R.layout.raw_dialog_new_alert, null);
                builder.setView(view);
                builder.setCancelable(false);
                TextView tvTitle = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvTitle);
                TextView tvMsg = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvMsg);
                TextView tvLangChange = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvLangChange);
                ImageView ivCenter = (ImageView) view.findViewById(R.id.ivCenter);
                Button btnPositive = (com.norvirex.android.view.Button) view.findViewById(R.id.btnAction);
                Button btnNegative = (com.norvirex.android.view.Button) view.findViewById(R.id.btnNegative);

                final AlertDialog dialog = builder.create();

                // Hiding here only affects visibility; the hidden views still get their text set
                // below.
                if (isEmpty(title)) {
                    tvTitle.setVisibility(View.GONE);
                }
                if (isEmpty(msg)) {
                    tvMsg.setVisibility(View.GONE);
                }
                if (isEmpty(positiveText)) {
                    btnPositive.setVisibility(View.GONE);
                }
                if (isEmpty(negativeText)) {
                    btnNegative.setVisibility(View.GONE);
                }

                if (isLocalize) {
                    tvLangChange.setVisibility(View.VISIBLE);
                    // Localized text goes through getLocalizedString, so it follows the stored
                    // guide language rather than the device locale.
                    tvTitle.setText(getLocalizedString(context, Integer.parseInt(title)));
                    tvMsg.setText(getLocalizedString(context, Integer.parseInt(msg)));
                } else {
                    tvLangChange.setVisibility(View.GONE);
                    tvTitle.setText(title);
                    // On the non-localized path msg is rendered as HTML, while title stays plain
                    // text.
                    tvMsg.setText(Html.fromHtml(msg));
                }

                // New layout params replace the image's own: full width, wrapped height, 8 dp
                // above and 24 dp below, converted by dpToPx.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, dpToPx(context, 8), 0, dpToPx(context, 24));
                ivCenter.setLayoutParams(lp);
                ivCenter.setImageResource(drawable);
                btnPositive.setText(positiveText);
                btnNegative.setText(negativeText);

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons dismiss first, then call the listener if one was given; the
                        // listener can tell btnAction from btnNegative by the clicked view's id.
                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(view);
                        }
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(view);
                        }
                    }
                });

                // The label listener is attached even when isLocalize is false; the label is GONE
                // in that case, so it cannot be tapped.
                langLabelClick(tvLangChange, context, tvTitle, tvMsg, title, msg);

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * title and msg are the numeric id strings from showNewAlert. Each tap flips the stored
     * language and re-resolves both ids, so the open dialog's text switches between the en and hi
     * resources in place.
     */
    private static void langLabelClick(TextView tvLangChange, Context context, TextView tvTitle, TextView tvMsg, String title, String msg) {

        tvLangChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle must run before the lookups, because getLocalizedString reads the
                // preference on every call.
                toggleLanguage(context);
                tvTitle.setText(getLocalizedString(context, Integer.parseInt(title)));
                tvMsg.setText(getLocalizedString(context, Integer.parseInt(msg)));
            }
        });
    }

    /**
     * The dialog is returned so the caller can close it with dismissDialog. If the constructor
     * throws, the result is null; a later failure can return a dialog that is not showing. It is
     * cancelable, so a back press can close it with no callback.
     */
    public static Dialog showLoadingDialog(final Context context, boolean showProgressBar) {
        Dialog pleaseWaitDialog = null;
        try {
            pleaseWaitDialog = new Dialog(context, R.style.ProgressAppTheme);
            pleaseWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pleaseWaitDialog.setContentView(R.layout.custome_progress_dialog);
            // The transparent window background leaves only the custom layout visible.
            pleaseWaitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ProgressBar progress = (ProgressBar) pleaseWaitDialog.findViewById(R.id.dialogProgressBar);
            // INVISIBLE keeps the bar's space, so the dialog's size is the same with or without
            // it.
            if (!showProgressBar) {
                progress.setVisibility(View.INVISIBLE);
            }
            pleaseWaitDialog.show();
            pleaseWaitDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pleaseWaitDialog;
    }

    /**
     * A plain spinner ProgressDialog, shown before it is returned; unlike showLoadingDialog,
     * nothing here is caught.
     */
    public static ProgressDialog showProgressDialog(Activity context, String message, boolean isCancelable) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(isCancelable);
        pd.show();
        return pd;
    }

    /**
     * Shows a Flashbar banner.
     * type: 1 = failure, 2 = success, 3 = warning.
     */
    public static void showBanner(Activity context, Flashbar.Gravity position, Long duration, String title, String message, int type, boolean amIShowBold, String positiveActionText, Flashbar.OnActionTapListener positiveActionListener, String negativeActionText, Flashbar.OnActionTapListener negativeActionListener) {

        // Nothing is shown while the activity is finishing. Any exception is printed and no banner
        // appears; that includes a null duration, which fails when it is unboxed at the comparison
        // below.
        if (!context.isFinishing()) {
            try {
                // Font paths come from string resources and are loaded from assets on every call;
                // a missing asset makes createFromAsset throw.
                Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_sourcesans_pro_semibold));
                Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_sourcesans_pro_regular));
                Flashbar.Builder builder = new Flashbar.Builder(context);
                builder.gravity(position);

                if (typefaceBold != null) {
                    builder.titleTypeface(typefaceBold);
                }
                if (typefaceRegular != null) {
                    builder.messageTypeface(typefaceRegular);
                }

                ImageView.ScaleType sTypeImage = ImageView.ScaleType.CENTER_CROP;
                final boolean removePaddingBottom = true;
                final float iconSizeInDp = 1F;
                if (!(iconSizeInDp > 0)) {
                    throw new IllegalArgumentException("Icon scale cannot be negative or zero".toString());
                }
                builder.showIcon(iconSizeInDp, sTypeImage);
                // Flashbar takes text sizes in pixels, so 16 dp and 14 dp are converted first; at
                // density 2.0 that is 32 and 28 px.
                builder.titleSizeInPx((float) dpToPx(context, 16));
                builder.messageSizeInPx((float) dpToPx(context, 14));

                if (!isEmpty(title)) {
                    builder.title(title);
                }

                if (!isEmpty(message)) {
                    builder.message(message);
                }

                // The positive action is added only when the text passes isEmpty and a listener is
                // given; text alone is dropped.
                if (!isEmpty(positiveActionText)) {
                    if (positiveActionListener != null) {
                        builder.positiveActionTapListener(positiveActionListener);
                        builder.positiveActionText(positiveActionText);
                    }
                }

                // the negative action is not applied to the banner
                isEmpty(negativeActionText);

                // amIShowBold adds the overlay and lets a tap outside the bar dismiss it.
                if (amIShowBold) {
                    builder.showOverlay();
                    builder.dismissOnTapOutside();
                }

                // The icon pulses and fades over 550 ms with acceleration.
                FlashAnimIconBuilder iconAnim = FlashAnim.with(context).animateIcon();

                iconAnim.pulse();

                iconAnim.alpha();
                iconAnim.duration(550L);
                iconAnim.accelerate();
                builder.iconAnimation(iconAnim);

                // Any type other than 1, 2 or 3 sets no icon and no background color resource.
                if (type == 1) {
                    builder.icon(R.drawable.ic_failure);
                    builder.backgroundColorRes(R.color.color_e64a19);
                } else if (type == 2) {
                    builder.icon(R.drawable.ic_success);
                    builder.backgroundColorRes(R.color.color_26BE9B);
                } else if (type == 3) {
                    builder.icon(R.drawable.ic_warning);
                    builder.backgroundColorRes(R.color.color_ffa000);
                }

                // A zero or negative duration skips builder.duration entirely.
                if (duration > 0) {
                    if (!(duration > 0)) throw new IllegalArgumentException("Duration can not be negative or zero".toString());

                    builder.duration(duration);
                }

                // Entry runs for 400 ms and exit for 250 ms, both fading with overshoot; the
                // banner is built and shown in one step at the end.
                FlashAnimBarBuilder enterAnim = FlashAnim.with(context).animateBar();
                enterAnim.duration(400L);
                enterAnim.alpha();
                enterAnim.overshoot();
                builder.enterAnimation(enterAnim);

                FlashAnimBarBuilder exitAnim = FlashAnim.with(context).animateBar();
                exitAnim.duration(250L);
                exitAnim.alpha();
                exitAnim.overshoot();
                builder.exitAnimation(exitAnim);

                builder.build().show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * type(1 = failure, 2 = success, 3 = Warning).
     */
    public static Toast showToast(Context context, String msg, int type, boolean isLongDuration) {
        // The toast is returned so the caller can cancel it early; the result is null when context
        // is null or any step throws.
        if (context != null) {
            try {
                // This value is used only by makeText; isLongDuration decides the real duration
                // below.
                int duration = Toast.LENGTH_LONG;
                View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
                TextView tv = (com.norvirex.android.view.TextView) view.findViewById(R.id.toast_text);
                ImageView ivImage = (ImageView) view.findViewById(R.id.toast_image);
                CardView cardView = (CardView) view.findViewById(R.id.card_view);

                tv.setText(msg);
                // Any other type leaves the layout's own image and card color.
                if (type == 1) {
                    ivImage.setImageResource(R.drawable.ic_failure);
                    cardView.setCardBackgroundColor(Color.parseColor("#e64a19"));
                } else if (type == 2) {
                    ivImage.setImageResource(R.drawable.ic_success);
                    cardView.setCardBackgroundColor(Color.parseColor("#26BE9B"));
                } else if (type == 3) {
                    ivImage.setImageResource(R.drawable.ic_warning);
                    cardView.setCardBackgroundColor(Color.parseColor("#ffa000"));
                }

                Toast toast = Toast.makeText(context, "", duration);
                if (isLongDuration) {
                    duration = Toast.LENGTH_LONG;
                    toast.setDuration(duration);
                } else {
                    duration = Toast.LENGTH_SHORT;
                    toast.setDuration(duration);
                }

                // setView swaps in the inflated layout, so the empty text given to makeText is
                // never displayed.
                toast.setView(view);
                toast.show();
                return toast;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * context serves only the null check; the id is read through NorviRex.getInstance()'s content
     * resolver. Any failure returns "".
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return Settings.Secure.getString(NorviRex.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * There is no finishing check or try block, so failures reach the caller. The dialog is not
     * cancelable; both buttons dismiss it and then call the shared listener, which must not be
     * null and tells the buttons apart by the clicked view's id.
     */
    public static void showPermissionDialog(Activity context, int image, String title, String detail, String positiveText, String negativeText, final View.OnClickListener onClickListener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        View view = context.getLayoutInflater().inflate(R.layout.raw_dialog_permission_custom, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        TextView tvTitle = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvTitle);
        TextView tvDetail = (com.norvirex.android.view.TextView) view.findViewById(R.id.tvDetail);
        ImageView ivCenter = (ImageView) view.findViewById(R.id.ivCenter);
        Button btnPositive = (com.norvirex.android.view.Button) view.findViewById(R.id.btnPositive);
        Button btnNegative = (com.norvirex.android.view.Button) view.findViewById(R.id.btnNegative);

        tvTitle.setText(title);
        tvDetail.setText(detail);
        ivCenter.setImageResource(image);

        // detail scrolls within its own view and, unlike showConfirmDialog's message, is plain
        // text rather than HTML.
        tvDetail.setMovementMethod(new ScrollingMovementMethod());

        if (isEmpty(positiveText)) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(positiveText);
        }
        if (isEmpty(negativeText)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeText);
        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onClickListener.onClick(view);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onClickListener.onClick(view);
            }
        });
        dialog.show();
    }

    /**
     * overridePendingTransition applies to the transition just requested, so call this right after
     * startActivity or finish. true picks the start animations and false the end ones.
     */
    public static void setActivityTransition(Activity context, boolean isCancelable) {
        if (isCancelable) {
            context.overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
        } else {
            context.overridePendingTransition(R.anim.activity_end_in, R.anim.activity_end_out);
        }
    }

    /**
     * The file goes under getVideoDirectory, which must already exist. If it does not,
     * createNewFile throws an IOException that is caught, and the File is returned anyway, so it
     * may not exist on disk.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File f = new File(getVideoDirectory(), fileName + ".jpg");
        try {
            f.createNewFile();
            // The whole bitmap is compressed into memory first and then written in one call; the
            // finally closes the stream even when the write fails.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Both formats use UTC, so the clock value is not shifted between parsing and formatting. For
     * example, "14:05" with "HH:mm" to "hh:mm a" gives "02:05 PM"; the AM/PM text follows the
     * default locale. Empty input or a parse failure returns "".
     */
    public static String formatDate(String date, String fromFormat, String toFormat) {
        if (isEmpty(date)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(fromFormat);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat newFormat = new SimpleDateFormat(toFormat);
        newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String newDate = "";
        try {
            newDate = newFormat.format(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * convert dp to pixcel for given context
     */
    public static int dpToPx(Context context, int dp) {
        // A null context returns dp unchanged, as if the density were 1. The cast truncates: 8 dp
        // at density 2.625 is 21.0, giving 21, and 3 dp at 1.5 is 4.5, giving 4.
        if (context == null) {
            return dp;
        }
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;

    }

    /**
     * To format file size
     */
    public static String formatFileSize(File f) {

        // digitGroups is the highest power of 1024 not above the size. For 1536 bytes,
        // log10(1536)/log10(1024) ≈ 1.06 truncates to 1, and 1536/1024 = 1.5 prints as "1.5 KB";
        // 1023 gives 0 and "1,023 B". A missing file has length 0 and prints "0 B".
        long size = f.length();
        if (size <= 0) return size + " B";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * findViewsWithText matches views whose text contains `text`, ignoring case, and the last
     * AppCompatTextView among them wins. A marquee scrolls only when the view is single-line,
     * selected and set to MARQUEE; -1 repeats it forever.
     */
    public static void enableMarquee(String text, AppCompatActivity context) {
        try {
            View decorView = context.getWindow().getDecorView();
            ArrayList<View> views = new ArrayList<>();

            decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            TextView tvB = null;
            for (View view : views) {
                if (view instanceof AppCompatTextView) {
                    tvB = (AppCompatTextView) view;
                }
            }

            // The font is looked up before the match check, so it is loaded even when no view
            // matches; a missing font resource lands in the catch.
            Typeface tfSlabRegular = ResourcesCompat.getFont(context, R.font.roboto_slab_regular);

            if (tvB != null) {
                // Besides the marquee settings, the matched view takes keyboard focus from
                // whatever held it and gets the roboto_slab_regular font.
                tvB.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvB.setFocusable(true);
                tvB.setFocusableInTouchMode(true);
                tvB.requestFocus();
                tvB.setSingleLine(true);
                tvB.setSelected(true);
                tvB.setTypeface(tfSlabRegular);
                tvB.setMarqueeRepeatLimit(-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first substring matching regex anywhere in text (find, not a whole-string
     * match), or null when there is none; text "Order 42 ready" with "\\d+" gives "42". The
     * pattern is compiled on every call, and an invalid regex throws to the caller.
     */
    public static String findMatch(String text, String regex) {
        String matches = null;
        // Create a Pattern object
        Pattern r = Pattern.compile(regex);

        // Now create matcher object.
        Matcher m = r.matcher(text);
        if (m.find()) {
            matches = m.group();
        }

        return matches;
    }

    /**
     * The result ends with a separator, as in "<external root>/The Academy App/videos/"; nothing
     * here creates the directory.
     */
    public static String getVideoDirectory() {
        String videoFilePath = "The Academy App" + File.separator + VIDEOS_FOLDER;
        return Environment.getExternalStorageDirectory().toString() + File.separator + videoFilePath + File.separator;
    }

    /**
     * Formats the current time in UTC with the given pattern; getIsoTimestamp does the same with a
     * fixed pattern.
     */
    public static String getCurrentDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }

    /**
     * The Z letter gives an RFC 822 offset, which in UTC is "+0000" rather than a literal Z.
     */
    public static String getIsoTimestamp() {
        String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_ISO8601);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Uses the device's default time zone, unlike formatDate. An empty date (per isEmpty) yields
     * the current time, and a parse failure yields null. The raw input is logged on every call.
     */
    public static Date parseDate(String date, String format) {
        Logger.d("matchDateTime  " + date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date currentDate = null;
        try {
            if (isEmpty(date)) {
                currentDate = new Date();
            } else {
                currentDate = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    //get localized string from res file
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getLocalizedString(Context context, int id, Object... f) {
        if (context == null)
            return "";
        Resources res = context.getResources();
        // The configuration is copied so that setting the locale does not alter the one held by
        // context's resources.
        Configuration config = new Configuration(res.getConfiguration());

        String appLanguage = (String) PreferenceStore.getInstance(context).query("pref_key_app_guide_language");
        config.setLocale(new Locale(appLanguage));

        Context ctx = context.createConfigurationContext(config);
        return ctx.getResources().getString(id, f);

    }

    /**
     * Picks a random entry from the place_holder_color array on each call. Entries must parse with
     * Color.parseColor, and an empty array makes nextInt(0) throw.
     */
    public static Drawable getPlaceholderDrawable(Context context) {
        Random rnd = new Random();
        String[] colors = context.getResources().getStringArray(R.array.place_holder_color);
        return new ColorDrawable(Color.parseColor(colors[rnd.nextInt(colors.length)]));
    }

    /**
     * Only the first, case-sensitive occurrence of textToBold is styled, with the semibold font,
     * foregroundColor and size scale over one range; "Pay 200 now" with "200" styles indexes 4 to
     * 7. EXCLUSIVE_INCLUSIVE extends the style to text inserted at the range's end but not at its
     * start.
     */
    public static SpannableString createHighlightedText(Context context, String fullText, String textToBold, int foregroundColor, float scale) {
        Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_sourcesans_pro_semibold));
        SpannableString spanableText = new SpannableString(fullText);
        if (!isEmpty(textToBold)) {
            if (fullText.contains(textToBold)) {
                spanableText.setSpan(new CustomTypefaceSpan("", typefaceBold), fullText.indexOf(textToBold), fullText.indexOf(textToBold) + textToBold.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spanableText.setSpan(new ForegroundColorSpan(foregroundColor), fullText.indexOf(textToBold), fullText.indexOf(textToBold) + textToBold.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spanableText.setSpan(new RelativeSizeSpan(scale), fullText.indexOf(textToBold), fullText.indexOf(textToBold) + textToBold.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spanableText;
    }

    /**
     * Uses the device's default time zone both ways. A parse failure returns the input unchanged
     * (formatDate returns "" instead), and a null dateStr throws NullPointerException, which is
     * not caught.
     */
    public static String reformatDate(String dateStr, String fromDateFormat, String toDateFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(fromDateFormat);
        SimpleDateFormat formatter = new SimpleDateFormat(toDateFormat);
        try {
            Date dateMatch = sdf.parse(dateStr);
            dateStr = formatter.format(dateMatch);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly; a null view
     * does nothing.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Null and not-showing dialogs are skipped; an exception from dismissing, such as after the
     * window is gone, is printed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the focused view's window token, so with nothing focused it does nothing; flag 0 hides
     * the keyboard however it was opened.
     */
    public static void hideActivityKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True when the text has any non-whitespace character, so "   " gives false; unlike isEmpty,
     * the text "null" counts as text.
     */
    public static boolean hasText(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    /**
     * Null, "", whitespace-only text and "null" in any case are empty: "  " and "NULL" give true,
     * but " null " gives false because it is neither equal to "null" nor blank after trim.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.equals("") || str.equalsIgnoreCase("null") || str.trim().length() <= 0);
    }

    /**
     * matches() requires the whole string to use allowed characters: ASCII word characters,
     * whitespace and - & . ! @ $ * , + = ? ( ). "Hi, there!" passes, "a#b" fails on #, "" fails
     * because + needs one character, and null throws.
     */
    public static boolean isValidInput(String aInput) {
        String ONLY_CHARS = "[-\\w_&.!@$&*,+=?\\s)(]+$";
        CharSequence inputStr = aInput;

        Pattern pattern =
                Pattern.compile(ONLY_CHARS, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Check if network is available
     */
    public static final boolean isNetworkAvailable(Context context) {

        // True for an active network of any type, including one still connecting; a null context,
        // no active network, or an exception gives false.
        if (context == null)
            return false;

        boolean wifiStatus = false;

        try {
            ConnectivityManager connManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected() || (networkInfo.isConnectedOrConnecting()))
                    wifiStatus = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiStatus;
    }

    /**
     * Camera calls onCameraSelected, gallery calls onGalleryRequested and video calls onRetry. Each row
     * dismisses the dialog first. The video row is shown only when showVideo is true.
     */
    public static void showImageSourceDialog(final Context context, final ActionCallbacks actionCallbacks, boolean showVideo, String title) {

        // actionCallbacks must not be null. The dialog has no title bar, and the video row's
        // listener is set even when layVideo is GONE.
        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_select_image);

        TextView txtTitle = (com.norvirex.android.view.TextView) mDialog.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        RelativeLayout relCamera = (RelativeLayout) mDialog.findViewById(R.id.rel_camera);

        LinearLayout layVideo = (LinearLayout) mDialog.findViewById(R.id.layVideo);
        layVideo.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        relCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                actionCallbacks.onCameraSelected();
            }
        });

        RelativeLayout relGallery = (RelativeLayout) mDialog.findViewById(R.id.rel_gallery);
        relGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                actionCallbacks.onGalleryRequested();
            }
        });

        RelativeLayout rel_video = (RelativeLayout) mDialog.findViewById(R.id.rel_video);
        rel_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                actionCallbacks.onRetry();
            }
        });

        mDialog.show();

    }

    /**
     * Transitions are "hi" to "en", "en" to "hi" and "" to "hi"; any other stored value is left as
     * it is. Comparisons ignore case, so "EN" becomes "hi", and a null stored value throws at the
     * first comparison.
     */
    public static void toggleLanguage(Context context) {
        if (context == null) {
            return;
        }
        if (!((String) PreferenceStore.getInstance(context).query("pref_key_app_guide_language")).equalsIgnoreCase("")) {
            if (!((String) PreferenceStore.getInstance(context).query("pref_key_app_guide_language")).equalsIgnoreCase(AppUtils.LANG_CODE_EN)) {
                if (((String) PreferenceStore.getInstance(context).query("pref_key_app_guide_language")).equalsIgnoreCase(AppUtils.LANG_CODE_HI)) {
                    PreferenceStore.getInstance(context).putValue("pref_key_app_guide_language", AppUtils.LANG_CODE_EN);
                }
            } else {
                PreferenceStore.getInstance(context).putValue("pref_key_app_guide_language", AppUtils.LANG_CODE_HI);
            }
        } else {
            PreferenceStore.getInstance(context).putValue("pref_key_app_guide_language", AppUtils.LANG_CODE_HI);
        }
    }

    /**
     * Same finishing guard as loadImage. academies_icon is passed to both error and placeholder.
     */
    public static void loadImageUri(Context context, Uri imgUri, ImageView imageView, boolean isAsBitmap, boolean isCenterCrop) {
        // Unlike loadImage, the placeholder is the fixed academies_icon drawable instead of a
        // random color, and there is no cross-fade or disk cache setting.
        if (context == null) {
            return;
        }
        if (context instanceof AppCompatActivity) {
            if (((AppCompatActivity) context).isFinishing()) {
                return;
            }
        }
        try {
            // the uri is set directly as the request model
            RequestBuilder<Drawable> request = GlideRequestManager.with(context).asDrawable();
            GlideRequestBuilder uriRequest = (GlideRequestBuilder) request;
            uriRequest.load(imgUri);
            // isAsBitmap with isCenterCrop gives centerCrop, isAsBitmap alone gives centerInside,
            // and anything else applies neither transform and keeps Glide's animation.
            if (isAsBitmap && isCenterCrop) {
                uriRequest.error(R.drawable.academies_icon).placeholder(R.drawable.academies_icon).dontAnimate().centerCrop().into(imageView);
            } else if (isAsBitmap) {
                RequestBuilder options = uriRequest.error(R.drawable.academies_icon).placeholder(R.drawable.academies_icon).dontAnimate().centerInside();
                ((GlideRequestBuilder) options).into(imageView);
            } else {
                uriRequest.error(R.drawable.academies_icon).placeholder(R.drawable.academies_icon).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Platform toast with no custom layout; a null context shows nothing.
     */
    public static void showShortToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void makeCall(Context context, String phoneNumber) {
        // ACTION_DIAL needs no call permission; the number is appended to "tel:" as given. A
        // device with no dialer throws ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * reformatDate under the name the attendance screen calls it by (device time zone both ways).
     */
    public static String changeDateFormat(String dateStr, String fromDateFormat, String toDateFormat) {
        return reformatDate(dateStr, fromDateFormat, toDateFormat);
    }

    /**
     * Gets the input service through the view's own context; a null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboard(view.getContext(), view);
        }
    }

    /**
     * Same as hideActivityKeyboard, so a null activity or no focused view does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        hideActivityKeyboard(activity);
    }
}
