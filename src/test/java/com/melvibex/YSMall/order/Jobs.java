package com.melvibex.YSMall.order;

import static com.melvibex.YSMall.TestServer.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.melvibex.YSMall.TestServer;
import com.melvibex.YSMall.util.ClickUtils;
import com.melvibex.YSMall.util.PrefsHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test support for the order package (not a test): dialogs, taps and server set-up. */
final class Jobs {
    static final String PAY_PWD = "135790";

    private Jobs() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lets ClickUtils accept the next tap (it guards by wall-clock time). */
    static void allowClick() {
        try {
            Field f = ClickUtils.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies arrive for a while (for checks that nothing more happens). */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    static JsonObject call(String token, String action, String json) throws Exception {
        JsonObject r = TestServer.call(token, action, json);
        assertEquals(r.toString(), "2000", r.get("status").getAsString());
        return r.getAsJsonObject("result");
    }

    /** A signed-in, real-name verified user with a pay password (the login prefs set as LoginActivity would). */
    static String buyer(String phone) throws Exception {
        String token = signIn(phone);
        if (!"1".equals(TestServer.get().user(phone).get("auth").getAsString())) {
            call(token, "User@verify", "{\"truename\":\"张三\",\"ident_no\":\"11010519491231002X\"}");
            call(token, "User@setPayPwd", "{\"upwd\":\"" + PAY_PWD + "\",\"urepeat_pwd\":\"" + PAY_PWD + "\"}");
        }
        PrefsHelper.getInstance(app()).putString("auth", "1");
        PrefsHelper.getInstance(app()).putBoolean("is_pay_pwd", true);
        return token;
    }

    /** Adds an address on the server; returns its id. */
    static String address(String token, String name, String lat, String lng) throws Exception {
        return call(token, "User@addUserAddress", "{\"ua_consignee\":\"" + name + "\",\"ua_mobile\":\"13920009999\",\"ua_area\":\"330102\","
                + "\"ua_detail_address\":\"杭州市上城区;解放路;8号\",\"ua_lat\":\"" + lat + "\",\"ua_lng\":\"" + lng + "\",\"ua_is_default\":\"1\"}")
                .get("ua_id").getAsString();
    }

    /** Places an order of 101's apples on the server (as SubmitOrderActivity sends it); returns its id. */
    static String order(String token, String addressId, int apples) throws Exception {
        return call(token, "Order@submit", "{\"partner_id\":\"101\",\"address_id\":\"" + addressId + "\",\"distribut_type\":\"2\",\"pay_type\":\"2\","
                + "\"order_remark\":\"\",\"item\":\"[{\\\"g_id\\\":\\\"1001\\\",\\\"gn_id\\\":\\\"10011\\\",\\\"num\\\":\\\"" + apples + "\\\"}]\"}")
                .get("order_id").getAsString();
    }

    static JsonObject serverOrder(String orderId) {
        for (com.google.gson.JsonElement e : TestServer.get().orders())
            if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) return e.getAsJsonObject();
        return null;
    }
}
