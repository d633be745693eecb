package com.melvibex.YSMall.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.TestServer;
import com.melvibex.YSMall.util.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the credit tests (not a test): toasts, screen hand-overs, signed-in users. */
final class Flow {
    private Flow() {
    }

    /** The text of the latest toast (the app's toasts carry their own view), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static void waitToast(String text) {
        TestServer.waitFor(() -> text.equals(toast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the screen the activity starts next and returns its intent, checking its class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        TestServer.waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // The system's permission prompt (the main screen asks for location) is no app screen.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(next.toString(), type.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Builds the screen the activity starts next (after checking its class). */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** A valid 18-digit ID number: the 17 digits given plus their check digit. */
    static String ident(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /**
     * Signs the phone in, verifies it on the server (a company when companyName is given) and
     * stores the flags the verification screen stores; returns the token.
     */
    static String verified(Context context, String phone, String name, String companyName) throws Exception {
        String token = TestServer.signIn(context, phone);
        String company = companyName == null ? "" : ",\"uei_name\":\"" + companyName + "\",\"uei_license_code\":\"91110000MA01ABCD2X\"";
        JsonObject reply = TestServer.call(token, "User@verify", "{\"truename\":\"" + name + "\",\"ident_no\":\""
                + ident("1101011990030" + phone.substring(7)) + "\"" + company + "}");
        assertEquals(reply.toString(), "2000", reply.get("status").getAsString());
        PrefsHelper.getInstance(context).putString("auth", "1");
        PrefsHelper.getInstance(context).putString("user_type", companyName == null ? "0" : "1");
        return token;
    }

    /** A credit application for product 1, as activation sends it; returns its b_id. */
    static String applied(String token) throws Exception {
        JsonObject reply = TestServer.call(token, "Product@activationCredit", "{\"pid\":\"1\",\"service_code\":\"\"}");
        assertNotNull(reply.toString(), reply.getAsJsonObject("result").get("b_id"));
        return reply.getAsJsonObject("result").get("b_id").getAsString();
    }
}
