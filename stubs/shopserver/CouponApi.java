// Stands in for the shop server's Coupon module (events that hand out coupons) and the user's
// coupons. Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static shopserver.ShopServer.*;

class CouponApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        if (!"eventActive".equals(m)) throw new Fail("未知接口：Coupon@" + m);
        // The running events of this id (1 on the home page, 2 after inviting), with their coupons.
        JsonObject u = c.user();
        JsonArray out = new JsonArray();
        long t = System.currentTimeMillis();
        for (JsonElement e : s.arr("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (!str(ev, "event_id").equals(c.s("event_id")) || t < time(str(ev, "activity_start_time")) || t > time(str(ev, "activity_end_time"))) continue;
            JsonObject v = ev.deepCopy();
            v.remove("coupon_ids");
            JsonArray coupons = new JsonArray();
            for (JsonElement id : ev.getAsJsonArray("coupon_ids")) {
                JsonObject pc = find(s.arr("coupons"), "pc_id", id.getAsString()).deepCopy();
                pc.addProperty("is_receive", find(list(u, "coupons"), "pc_id", id.getAsString()) != null ? "1" : "0");
                coupons.add(pc);
            }
            v.add("coupons", coupons);
            out.add(v);
        }
        return obj("data", out);
    }

    /** Gives the user one coupon of this kind (once per kind). */
    static JsonObject receive(ShopServer s, JsonObject u, String pcId) {
        JsonObject pc = find(s.arr("coupons"), "pc_id", pcId);
        if (pc == null) throw new Fail("代金券不存在");
        if (find(list(u, "coupons"), "pc_id", pcId) != null) throw new Fail("每张券只能领一次,请不要贪心哦~");
        JsonObject uc = pc.deepCopy();
        String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date(System.currentTimeMillis() + (long) num(pc, "pc_days") * 86400000L));
        for (Object[] kv : new Object[][]{{"uc_id", s.id()}, {"u_code", str(u, "u_id")}, {"uc_add_time", now()}, {"uc_type", "1"},
                {"uc_status", "0"}, {"uc_coupon_amt", str(pc, "pc_amt")}, {"uc_use_amt", str(pc, "pc_use_amt")}, {"uc_end_time", end}})
            uc.addProperty((String) kv[0], (String) kv[1]);
        list(u, "coupons").add(uc);
        return obj("uc_id", str(uc, "uc_id"));
    }

    /** The user's coupons, those past their end time marked expired ("2"). */
    static JsonArray userCoupons(JsonObject u) {
        JsonArray all = list(u, "coupons");
        for (JsonElement e : all) {
            JsonObject uc = e.getAsJsonObject();
            if ("0".equals(str(uc, "uc_status")) && System.currentTimeMillis() > time(str(uc, "uc_end_time"))) uc.addProperty("uc_status", "2");
        }
        return all;
    }
}
