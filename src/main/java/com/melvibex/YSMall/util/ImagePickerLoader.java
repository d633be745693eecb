/*
 * Lets the image picker show local pictures: Glide loads the file at path into imageView, ignoring
 * the requested width and height.
 */
package com.melvibex.YSMall.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器的图片加载：用 Glide 按文件路径显示本地图片
 */
public class ImagePickerLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).into(imageView);
    }
}
