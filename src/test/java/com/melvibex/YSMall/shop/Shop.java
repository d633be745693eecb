package com.melvibex.YSMall.shop;

import static com.melvibex.YSMall.TestServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvibex.YSMall.TestServer;
import com.melvibex.YSMall.activity.MainActivity;
import com.melvibex.YSMall.util.CartStore;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.util.SelfCartStore;


import org.robolectric.RuntimeEnvironment;

/** Test support (not a test) for the shop jobs: the device's place, lists and drags. */
final class Shop {
    private Shop() {
    }

    /** Fresh app state: the server, static carts and tab flags, and a network fix near West Lake. */
    static Application reset() {
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        HomeTabState.homeTag = "HomeFragment";
        HomeTabState.homeVisible = false;
        MainActivity.currentAddress = null;
        CartStore.clearAll(app, "");
        SelfCartStore.storeCarts.clear();
        SelfCartStore.typeCounts.clear();
        SelfCartStore.totalCount = 0;
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        TestServer.place("330102", "西湖文化广场");
        TestServer.fix(30.2741, 120.1551);
        return app;
    }

    /** Number of data rows of a list (its footers left out). */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** Taps a row of the list. */
    static void tapRow(ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, position);
    }

    /** Lays the screen out tall enough for every row to be drawn. */
    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 8000);
    }

    /** A finger drag on a pull view: down (dy > 0) to refresh, up (dy < 0) to load more. */
    static void pull(Activity a, View spring, int dy) {
        layout(a);
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 1000, 0));
        for (int i = 1; i <= 10; i++) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 1000 + dy * i / 10f, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 1000 + dy, 0));
    }
}
