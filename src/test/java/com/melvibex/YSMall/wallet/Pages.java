package com.melvibex.YSMall.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.TestServer;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test support shared by this package's tests (not a test). */
final class Pages {
    private Pages() {
    }

    /** Calls a JavaScript bridge method as the page would. */
    static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text: the app's own toast layout, or a plain toast. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        TextView tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_content);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Opens the screen the given one started last, with the intent it was given. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Real-name verification on the server, with a valid resident id made from the phone. */
    static void verify(String token, String phone) throws Exception {
        String first17 = "11010119900307" + phone.substring(8);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first17.charAt(i) - '0') * w[i];
        TestServer.call(token, "User@verify", "{\"truename\":\"张三\",\"ident_no\":\"" + first17 + "10X98765432".charAt(sum % 11) + "\"}");
    }

    /** A card added and confirmed by its SMS code on the server. */
    static void bind(String token, String phone, String cardNo) throws Exception {
        String trx = TestServer.call(token, "User@addBankCard", "{\"card_no\":\"" + cardNo + "\",\"phone\":\"" + phone + "\"}")
                .getAsJsonObject("result").get("trxid").getAsString();
        TestServer.call(token, "User@comfirmBankBind", "{\"up_trxid\":\"" + trx + "\",\"sms_code\":\"" + TestServer.get().lastCode(phone) + "\"}");
    }
}
