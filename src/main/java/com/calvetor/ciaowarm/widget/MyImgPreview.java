/*
 * Shows a preview of a chosen photo or video in a layout inflated into this frame: a rounded
 * image, a cancel button, a video badge and an upload progress bar. The setImg overloads load the
 * image through Glide and show the cancel button, plus the badge for videos, and resetView hides
 * all of them again. Clicks on the photo area, on the photo and on cancel go to one listener, and
 * cancel clears the preview before the listener hears of it.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import util.DensityUtil;

public class MyImgPreview extends FrameLayout {
    private View rootView, videoButton, cancelButton, photoContainer;
    private ProgressBar uploadProgress;
    private ImageView photoView;
    private OnClickButtonListener clickListener;
    private boolean uploading;
    /**
     * A 10dp corner radius in pixels, computed once from the application context when the class
     * loads.
     */
    public static final int roundRadius;

    static {
        roundRadius = DensityUtil.dp2px(MainApplication.getInstance(), 10);
    }

    public MyImgPreview(@NonNull Context context) {
        // Delegates so that inflation and click wiring live in one constructor.
        this(context, null);
    }

    private void onContainerClicked(View view) {
        if (clickListener != null) {
            clickListener.onContainerClick();
        }
    }

    private void onCancelClicked(View view) {
        // Reset first, so the listener already sees an empty preview.
        resetView();
        if (clickListener != null) {
            clickListener.onCancelClick();
        }
    }

    private void onPhotoClicked(View view) {
        if (clickListener != null) {
            clickListener.onPhotoClick();
        }
    }

    public MyImgPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with no parent drops the root's own layout attributes, so explicit params are
        // set; -1 is MATCH_PARENT, which fills this frame.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_img_preview, null);
        LayoutParams params = new LayoutParams(-1, -1);
        rootView.setLayoutParams(params);
        addView(rootView);
        cancelButton = rootView.findViewById(R.id.ivCancel);
        videoButton = rootView.findViewById(R.id.ivVideo);
        photoView = rootView.findViewById(R.id.ivPhoto);
        photoContainer = rootView.findViewById(R.id.rlPhoto);
        uploadProgress = rootView.findViewById(R.id.pbUpload);
        photoContainer.setOnClickListener(v -> {
            onContainerClicked(v);
        });
        cancelButton.setOnClickListener(v -> {
            onCancelClicked(v);
        });
        photoView.setOnClickListener(v -> {
            onPhotoClicked(v);
        });
    }

    public void resetView() {
        photoView.setVisibility(View.GONE);
        // Clearing the drawable as well as hiding lets the previous image go.
        photoView.setImageDrawable(null);
        cancelButton.setVisibility(View.GONE);
        videoButton.setVisibility(View.GONE);
        setUploading(false);
    }

    public void setImg(int resources, boolean isVideo) {
        photoView.setVisibility(View.VISIBLE);
        // Center crop runs before the rounded corners, so the corners are cut from the already
        // cropped image.
        Glide.with(getContext()).load(resources).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(roundRadius))).into(photoView);
        cancelButton.setVisibility(View.VISIBLE);
        if (isVideo) videoButton.setVisibility(View.VISIBLE);
        else videoButton.setVisibility(View.GONE);
    }

    public void setImg(Uri resources, boolean isVideo) {
        photoView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(resources).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(roundRadius))).into(photoView);
        cancelButton.setVisibility(View.VISIBLE);
        if (isVideo) videoButton.setVisibility(View.VISIBLE);
        else videoButton.setVisibility(View.GONE);
    }

    public void setImg(Bitmap resources, boolean isVideo) {
        photoView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(resources).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(roundRadius))).into(photoView);
        cancelButton.setVisibility(View.VISIBLE);
        if (isVideo) videoButton.setVisibility(View.VISIBLE);
        else videoButton.setVisibility(View.GONE);
    }

    public interface OnClickButtonListener {
        void onPhotoClick();
        void onContainerClick();
        void onCancelClick();
    }

    public void setOnClickButtonListener(OnClickButtonListener listener) {
        this.clickListener = listener;
    }

    public void setUploading(boolean uploading) {
        // The bar's visibility simply follows the last value passed in.
        this.uploading = uploading;
        if (uploading) uploadProgress.setVisibility(View.VISIBLE);
        else uploadProgress.setVisibility(View.GONE);
    }
}
