// Stands in for the shop server's Product module (store credit: activation and contract signing).
// Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import static shopserver.ShopServer.*;

class ProductApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        JsonObject u = c.user();
        switch (m) {
            case "activationCredit": {
                // A credit application for a product, under review until its contract is signed.
                if (!"1".equals(str(u, "auth"))) throw new Fail("请先实名认证");
                JsonObject p = find(s.arr("products"), "p_id", c.s("pid"));
                if (p == null) throw new Fail("请选择产品");
                String code = c.s("service_code").trim();
                if (!code.isEmpty() && find(s.arr("service_persons"), "code", code) == null) throw new Fail("邀请码不存在");
                if (credit(s, u) != null) throw new Fail("您已提交授信申请");
                if (!code.isEmpty()) u.addProperty("u_service_code", code);
                String id = s.id();
                s.arr("credits").add(obj("b_id", id, "u_id", str(u, "u_id"), "p_id", str(p, "p_id"), "limit", str(p, "limit"),
                        "used", "0", "status", "1", "b_apply_time", now(), "service_code", code));
                return obj("b_id", id);
            }
            case "signContract": {
                JsonObject cr = find(s.arr("credits"), "b_id", c.s("b_id"));
                if (cr == null || !str(cr, "u_id").equals(str(u, "u_id"))) throw new Fail("合同不存在");
                if ("2".equals(str(cr, "status"))) throw new Fail("合同已签署");
                // A person signs by hand (a Base64 PNG); a company signs without one.
                if (!"1".equals(str(u, "u_type"))) {
                    byte[] png;
                    try { png = Base64.getMimeDecoder().decode(c.s("imageData")); } catch (IllegalArgumentException e) { png = new byte[0]; }
                    if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') throw new Fail("签名异常,请稍后重试");
                    cr.addProperty("sign_size", png.length);
                }
                cr.addProperty("status", "2");
                cr.addProperty("sign_time", now());
                return obj("b_id", str(cr, "b_id"));
            }
            default:
                throw new Fail("未知接口：Product@" + m);
        }
    }

    static JsonObject credit(ShopServer s, JsonObject u) {
        for (JsonElement e : s.arr("credits")) if (str(e.getAsJsonObject(), "u_id").equals(str(u, "u_id"))) return e.getAsJsonObject();
        return null;
    }

    /** The credit still free to use ("0.00" until a signed contract opens the line). */
    static String surplus(ShopServer s, JsonObject u) {
        JsonObject cr = credit(s, u);
        return cr == null || !"2".equals(str(cr, "status")) ? "0.00" : money(num(cr, "limit") - num(cr, "used"));
    }

    static void use(ShopServer s, String uid, double amount) {
        for (JsonElement e : s.arr("credits")) {
            JsonObject cr = e.getAsJsonObject();
            if (str(cr, "u_id").equals(uid)) cr.addProperty("used", money(num(cr, "used") + amount));
        }
    }
}
