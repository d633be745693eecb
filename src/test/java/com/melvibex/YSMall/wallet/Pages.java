package com.melvibex.YSMall.wallet;

import static com.melvibex.YSMall.TestServer.ident;

import com.melvibex.YSMall.TestServer;

import java.lang.reflect.Method;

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

    /** Real-name verification on the server, with a valid resident id made from the phone. */
    static void verify(String token, String phone) throws Exception {
        TestServer.call(token, "User@verify", "{\"truename\":\"张三\",\"ident_no\":\"" + ident("11010119900307" + phone.substring(8)) + "\"}");
    }

    /** A card added and confirmed by its SMS code on the server. */
    static void bind(String token, String phone, String cardNo) throws Exception {
        String trx = TestServer.call(token, "User@addBankCard", "{\"card_no\":\"" + cardNo + "\",\"phone\":\"" + phone + "\"}")
                .getAsJsonObject("result").get("trxid").getAsString();
        TestServer.call(token, "User@comfirmBankBind", "{\"up_trxid\":\"" + trx + "\",\"sms_code\":\"" + TestServer.get().lastCode(phone) + "\"}");
    }
}
