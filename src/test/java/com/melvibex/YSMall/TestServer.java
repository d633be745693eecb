package com.melvibex.YSMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvibex.YSMall.constant.API;
import com.melvibex.YSMall.util.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import shopserver.ShopServer;

/**
 * Test support (not a test): starts the shop server stand-in in-process once, on a free loopback
 * port, and sets the system property "ysmall.server" to its url, so the app sends every request
 * there. Tests read SMS codes, mark payments paid and check state through {@link #get()}.
 */
public final class TestServer {
    private static ShopServer server;

    private TestServer() {
    }

    /** The running server, started on first use. */
    public static synchronized ShopServer get() {
        if (server == null) {
            try {
                server = ShopServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("shop server did not start", e);
            }
            System.setProperty("ysmall.server", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; replies arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the app's requests to a closed loopback port (true), as with no network, or back to the server (false). */
    public static void offline(boolean on) {
        System.setProperty("ysmall.server", on ? "http://127.0.0.1:1" : get().url());
    }

    /** Waits until none of the app's requests is running or queued. */
    public static void settle() {
        okhttp3.Dispatcher requests = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    /** One action sent straight to the server, as RequestParams would; returns the whole reply. */
    public static JsonObject call(String token, String action, String paramsJson) throws IOException {
        String body = "{\"interface\":\"" + action + "\",\"params\":" + paramsJson + ",\"token\":\"" + token + "\"}";
        Request request = new Request.Builder().url(get().url() + "/api")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Registers the phone on the server if it is new (password "abc123"), signs it in, and stores
     * the session the way LoginActivity does, so a test can start behind the login gate.
     */
    public static String signIn(Context context, String phone) throws IOException {
        if (get().user(phone) == null) {
            call("", "User@sendCaptcha", "{\"phone\":\"" + phone + "\",\"type\":\"1\"}");
            call("", "User@reg", "{\"uname\":\"" + phone + "\",\"upwd\":\"abc123\",\"urepeat_pwd\":\"abc123\",\"tel_captcha\":\""
                    + get().lastCode(phone) + "\"}");
        }
        JsonObject result = call("", "User@login", "{\"uname\":\"" + phone + "\",\"upwd\":\"abc123\"}").getAsJsonObject("result");
        String token = result.get("token_id").getAsString();
        API.setToken(context, token);
        PrefsHelper.getInstance(context).putString("username", phone);
        PrefsHelper.getInstance(context).putString("auth", result.get("is_auth").getAsString());
        PrefsHelper.getInstance(context).putString("user_type", result.get("u_type").getAsString());
        return token;
    }

    /** The device's geocoder: every lookup answers {@link #place}'s address (the location stand-in makes its own Geocoder). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(found);
        }
    }

    /** The address (adcode and place name) the geocoder gives; null for none. */
    public static void place(String adcode, String name) {
        Geocoding.found = new ArrayList<>();
        if (name != null) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州市");
            a.setAdminArea("浙江省");
            a.setFeatureName(name);
            a.setAddressLine(0, "浙江省杭州市" + name);
            Bundle extras = new Bundle();
            extras.putString("adcode", adcode);
            a.setExtras(extras);
            Geocoding.found.add(a);
        }
    }

    /** The network provider's last fix (none when lat is NaN: provider off, no fix). */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        boolean on = !Double.isNaN(lat);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Location l = null;
        if (on) {
            l = new Location(LocationManager.NETWORK_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** Registers the phone on the server if it is new (password "abc123"), without signing in here. */
    public static void register(String phone) throws IOException {
        if (get().user(phone) == null) {
            call("", "User@sendCaptcha", "{\"phone\":\"" + phone + "\",\"type\":\"1\"}");
            call("", "User@reg", "{\"uname\":\"" + phone + "\",\"upwd\":\"abc123\",\"urepeat_pwd\":\"abc123\",\"tel_captcha\":\""
                    + get().lastCode(phone) + "\"}");
        }
        assertNotNull(get().user(phone));
    }

    /** Signs the phone in as {@link #signIn(Context, String)} does, for the test's application. */
    public static String signIn(String phone) throws IOException {
        return signIn(RuntimeEnvironment.getApplication(), phone);
    }

    /** A valid 18-digit ID number: the 17 digits given plus their check digit. */
    public static String ident(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /** The text of the latest toast: the app's own toast layout (tv_content), or a plain one; null for none. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        TextView tv = v == null ? null : (TextView) v.findViewById(R.id.tv_content);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text (a reply's message). */
    public static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the text into the screen's field with this id. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the screen's view with this id and runs what the click posted. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of the list as its adapter draws it (rows exist only after layout otherwise). */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Builds the screen and brings it to resumed, with a plain intent for it. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** Builds the screen with this intent (a plain one when null) and brings it to resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen the activity starts (passing over permission requests, which name no component) and checks its class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        assertEquals(next[0].toString(), type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Builds the screen the activity starts next (after checking its class), with the intent it was given. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }
}
