// Stand-in for the image picker library's ImagePicker: the shared settings of the picker screens
// (ui.ImageGridActivity, ui.ImagePreviewDelActivity).
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private int selectLimit = 9;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /** The most images one pick may return. */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    // This picker neither crops nor opens a camera: the crop and camera settings below are
    // accepted and change nothing.

    /** Crop a single picked image. */
    public void setCrop(boolean crop) {
    }

    /** Offer the camera as the grid's first cell (there is no camera here). */
    public void setShowCamera(boolean showCamera) {
    }

    /** Save the crop as a rectangle. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    public void setStyle(CropImageView.Style style) {
    }

    /** Crop frame width. */
    public void setFocusWidth(int focusWidth) {
    }

    /** Crop frame height. */
    public void setFocusHeight(int focusHeight) {
    }

    /** Width of the saved crop. */
    public void setOutPutX(int outPutX) {
    }

    /** Height of the saved crop. */
    public void setOutPutY(int outPutY) {
    }
}
