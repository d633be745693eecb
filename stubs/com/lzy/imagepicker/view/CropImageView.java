// Stand-in for the image picker library's CropImageView: only the crop frame's shape is used.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {RECTANGLE, CIRCLE}
}
