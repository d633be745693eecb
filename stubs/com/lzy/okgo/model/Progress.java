// Stand-in for OkGo 3's com.lzy.okgo.model.Progress: how much of an upload has been sent.
package com.lzy.okgo.model;

public class Progress {
    public final long currentSize;
    public final long totalSize;
    public final float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
