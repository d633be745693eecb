package com.melvibex.YSMall.credit;

import static com.melvibex.YSMall.TestServer.ident;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.gson.JsonObject;
import com.melvibex.YSMall.TestServer;
import com.melvibex.YSMall.util.PrefsHelper;

/** Shared steps of the credit tests (not a test): signed-in users and credit applications. */
final class Flow {
    private Flow() {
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
