// Stands in for the shop server's System module (version check, static texts, banks, cities,
// banners, feedback, crash logs, bank SMS codes). Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static shopserver.ShopServer.*;

class SystemApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        switch (m) {
            case "shopVersionCheck": {
                // An update only for an older build: otherwise app_url is empty (no update).
                JsonObject v = s.db.getAsJsonObject("version");
                boolean older = num(c.p, "version_no") < num(v, "version_no");
                return obj("version_no", str(v, "version_no"), "app_url", older ? str(v, "app_url") : "",
                        "info", older ? str(v, "info") : "", "is_force", older && v.get("is_force").getAsBoolean());
            }
            case "staticInfo": // the credit pages' texts
                return texts(s, "credit");
            case "shopStaticInfoInfo": // the shop's agreements
                return texts(s, "shop");
            case "bankList": {
                JsonArray out = new JsonArray();
                for (JsonElement e : s.arr("banks")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.remove("bins");
                    out.add(b);
                }
                return obj("bank_list", out);
            }
            case "bankType": {
                JsonObject b = UserApi.bank(s, c.s("bankcard").replace(" ", ""));
                return obj("bankname", str(b, "name"), "bank_code", str(b, "code"), "bank_img", str(b, "bank_img"),
                        "day_limit", str(b, "day_limit"), "single_limit", str(b, "single_limit"));
            }
            case "getCityAdcode": {
                // A county's code gives its city: the first four digits, then "00".
                String code = c.s("adcode");
                if (!code.matches("\\d{6}")) throw new Fail("区域编码错误");
                return obj("city_key", code.substring(0, 4) + "00");
            }
            case "shopBanners": {
                JsonArray out = new JsonArray();
                String county = c.s("county"), city = county.length() == 6 ? county.substring(0, 4) + "00" : "";
                for (JsonElement e : s.arr("banners")) {
                    String k = str(e.getAsJsonObject(), "city_key");
                    if (k.isEmpty() || k.equals(city)) out.add(e);
                }
                return obj("banner_list", out);
            }
            case "saveFeedback": {
                String text = c.s("fd_content").trim();
                if (text.isEmpty()) throw new Fail("请输入反馈内容");
                if (text.length() > 500) throw new Fail("反馈内容最多500字");
                String id = s.id();
                s.arr("feedback").add(obj("fd_id", id, "u_id", str(c.user, "u_id"), "fd_content", text, "fd_img", c.s("fd_img"), "fd_add_time", now()));
                return obj("fd_id", id);
            }
            case "upError": {
                if (c.s("content").isEmpty()) throw new Fail("日志内容为空");
                JsonObject log = c.p.deepCopy();
                log.addProperty("id", s.id());
                log.addProperty("add_time", now());
                s.arr("errors").add(log);
                return obj("id", str(log, "id"));
            }
            case "sendThirdPartySmsCode": {
                JsonObject trx = find(s.arr("trx"), "trxid", c.s("up_trxid"));
                if (trx == null || !str(trx, "u_id").equals(str(c.user(), "u_id"))) throw new Fail("交易不存在");
                s.sendCode(str(trx, "phone"));
                c.msg = "验证码已发送";
                return new JsonObject();
            }
            default:
                throw new Fail("未知接口：System@" + m);
        }
    }

    /** The texts of one group, each as the url of its page on this server. */
    private static JsonObject texts(ShopServer s, String group) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.db.getAsJsonObject("texts").entrySet())
            if (group.equals(str(e.getValue().getAsJsonObject(), "group"))) out.addProperty(e.getKey(), s.url() + "/static/" + e.getKey() + ".html");
        return out;
    }
}
