// Stand-in for ShareSDK's OnekeyShare: show() hands the title, text, link and (local) image to
// Android's share sheet (an ACTION_SEND chooser), then reports onComplete (ACTION_SHARE) to the
// callback on the main thread, as the chosen platform (the sheet lets the user choose the app).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String platform, title, titleUrl, text, imagePath, url;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A web image cannot go to the share sheet: dropped. */
    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(imagePath != null ? "image/*" : "text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String body = text != null ? text : "";
        String link = url != null ? url : titleUrl;
        if (link != null) {
            body = body.isEmpty() ? link : body + "\n" + link;
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        if (imagePath != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (callback != null) {
            final PlatformActionListener done = callback;
            new Handler(Looper.getMainLooper()).post(
                    () -> done.onComplete(new Platform(platform), Platform.ACTION_SHARE, new HashMap<String, Object>()));
        }
    }
}
