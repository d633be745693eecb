// Stands in for the shop server's Product module (store credit: activation and contract signing).
// Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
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
                // The user's credit score (600 until a signed contract raises it) is recorded as the
                // application's old and, until signing, new score.
                String score = score(u);
                s.arr("credits").add(obj("b_id", id, "u_id", str(u, "u_id"), "p_id", str(p, "p_id"), "limit", str(p, "limit"),
                        "used", "0", "status", "1", "b_apply_time", now(), "service_code", code,
                        "apply_code", "SX" + now().substring(0, 10).replace("-", "") + id, "old_score", score, "new_score", score));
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
                // A signed contract adds 30 to the user's credit score.
                u.addProperty("credit_score", String.valueOf(Integer.parseInt(score(u)) + 30));
                cr.addProperty("new_score", str(u, "credit_score"));
                return obj("b_id", str(cr, "b_id"));
            }
            case "loanLog": {
                // The user's credit applications, newest first, as CreditHistory rows.
                JsonArray data = new JsonArray();
                for (JsonElement e : s.arr("credits")) {
                    JsonObject cr = e.getAsJsonObject();
                    if (!str(cr, "u_id").equals(str(u, "u_id"))) continue;
                    JsonObject p = find(s.arr("products"), "p_id", str(cr, "p_id"));
                    data.add(obj("b_id", str(cr, "b_id"), "lc_id", str(cr, "p_id"), "b_apply_time", str(cr, "b_apply_time"),
                            "old_score", str(cr, "old_score"), "new_score", str(cr, "new_score"), "apply_code", str(cr, "apply_code"),
                            "p_name", str(p, "p_name"), "limit", str(cr, "limit"), "status", str(cr, "status")));
                }
                JsonArray newest = new JsonArray();
                for (int i = data.size() - 1; i >= 0; i--) newest.add(data.get(i));
                return obj("data", newest);
            }
            case "getLoanAgreementInfo": {
                // What the signing screen needs for one application: the contract page and its data
                // (handed to the page through its bridge), the agreement pages and whether the user
                // already has an e-sign (Anxin) account.
                JsonObject cr = find(s.arr("credits"), "b_id", c.s("b_id"));
                if (cr == null || !str(cr, "u_id").equals(str(u, "u_id"))) throw new Fail("合同不存在");
                JsonObject p = find(s.arr("products"), "p_id", str(cr, "p_id"));
                JsonObject info = obj("b_id", str(cr, "b_id"), "apply_code", str(cr, "apply_code"), "p_name", str(p, "p_name"),
                        "limit", str(cr, "limit"), "ui_true_name", str(u, "ui_true_name"), "ui_ident_no", str(u, "ui_ident_no"),
                        "uei_name", str(u, "uei_name"), "b_apply_time", str(cr, "b_apply_time"), "status", str(cr, "status"));
                String pages = s.url() + "/static/";
                return obj("url", pages + "loan_agreement.html", "contractInfo", info.toString(),
                        "internet_loan_agreement", pages + "loan_agreement.html", "sign_in_peace_service", pages + "sign_in_peace_privacy.html",
                        "power_of_attorney", pages + "power_of_attorney.html", "anxin_user_id", !str(u, "anxin_user_id").isEmpty());
            }
            default:
                throw new Fail("未知接口：Product@" + m);
        }
    }

    static String score(JsonObject u) {
        return str(u, "credit_score").isEmpty() ? "600" : str(u, "credit_score");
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
