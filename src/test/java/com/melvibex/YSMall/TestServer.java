package com.melvibex.YSMall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
}
