// Stands in for the shop server's Partner module (stores: lists, search, info, goods, favourites,
// freight). Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.*;

class PartnerApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        switch (m) {
            case "homePartners": // every store of the city, the self-run one included
                return page(stores(c, false, "", ""), c, 10);
            case "Partners": // the local stores of the city
                return page(stores(c, true, "", ""), c, 10);
            case "searchPartners":
                return page(stores(c, false, c.s("cat_id"), c.s("keyword").trim()), c, 10);
            case "partnerInfo": {
                JsonObject p = partner(s, c.s("partner_id"));
                JsonObject v = view(p, c);
                v.addProperty("is_collect", c.user != null && collected(c.user, str(p, "partner_id")));
                v.addProperty("pd_url", str(p, "partner_header_img"));
                return v;
            }
            case "partnerGoods": {
                partner(s, c.s("partner_id"));
                JsonArray out = new JsonArray();
                for (JsonElement e : s.arr("goods"))
                    if (str(e.getAsJsonObject(), "partner_id").equals(c.s("partner_id"))) out.add(GoodsApi.view(s, e.getAsJsonObject()));
                return obj("data", out);
            }
            case "selfPartners": { // the self-run stores' goods, by category and keyword
                JsonArray out = new JsonArray();
                String cat = c.s("cat_id"), keyword = c.s("keyword");
                for (JsonElement e : s.arr("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    if ("3".equals(str(find(s.arr("partners"), "partner_id", str(g, "partner_id")), "partner_type"))
                            && (cat.isEmpty() || "all".equals(cat) || cat.equals(str(g, "gc_id")))
                            && str(g, "g_name").contains(keyword))
                        out.add(GoodsApi.view(s, g));
                }
                return page(out, c, 10);
            }
            case "partnerById": {
                JsonArray out = new JsonArray();
                for (String id : c.s("partner_ids").split(",")) {
                    JsonObject p = find(s.arr("partners"), "partner_id", id.trim());
                    if (p == null) continue;
                    JsonObject v = view(p, c);
                    v.addProperty("is_collect", c.user != null && collected(c.user, id.trim()) ? "1" : "0");
                    out.add(v);
                }
                return obj("data", out);
            }
            case "collect": {
                String id = str(partner(s, c.s("partner_id")), "partner_id");
                if (!collected(c.user(), id)) list(c.user(), "collects").add(id);
                return new JsonObject();
            }
            case "uncollect": {
                JsonArray ids = list(c.user(), "collects");
                for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsString().equals(c.s("partner_id"))) ids.remove(i);
                return new JsonObject();
            }
            case "collectList": {
                JsonArray out = new JsonArray();
                for (JsonElement id : list(c.user(), "collects")) {
                    JsonObject p = find(s.arr("partners"), "partner_id", id.getAsString());
                    if (p == null) continue;
                    out.add(obj("partner_id", str(p, "partner_id"), "certification_type", str(p, "certification_type"),
                            "partner_name", str(p, "partner_name"), "send_out_money", str(p, "send_out_money"),
                            "partner_avatar", str(p, "partner_header_img"), "partner_header_img", str(p, "partner_header_img"),
                            "is_collect", "1", "type_label", str(p, "type_label"), "is_normal", str(p, "is_normal")));
                }
                return obj("list", out);
            }
            case "getFreight": {
                JsonObject p = partner(s, c.s("partner_id"));
                return obj("freight", freight(p, c.s("lat"), c.s("lng")));
            }
            default:
                throw new Fail("未知接口：Partner@" + m);
        }
    }

    static JsonObject partner(ShopServer s, String id) {
        JsonObject p = find(s.arr("partners"), "partner_id", id);
        if (p == null) throw new Fail("店铺不存在");
        return p;
    }

    /** A store as the lists and StoreInfo read it, with its distance from the caller. */
    static JsonObject view(JsonObject p, Call c) {
        JsonObject v = p.deepCopy();
        v.remove("cat_ids");
        double d = km(c.s("lat"), c.s("lng"), str(p, "partner_lat"), str(p, "partner_lng"));
        v.addProperty("dist", d < 0 ? "" : d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d));
        return v;
    }

    /** Freight to a point: "-1" outside the delivery range, else the base fee plus the extra per step. */
    static String freight(JsonObject p, String lat, String lng) {
        double d = km(lat, lng, str(p, "partner_lat"), str(p, "partner_lng"));
        if (d < 0 || d > num(p, "distribut_distance")) return "-1";
        double fee = num(p, "lowest_freight_money"), over = d - num(p, "lowest_freight_distance"), step = num(p, "addition_freight_distance");
        if (over > 0 && step > 0) fee += Math.ceil(over / step) * num(p, "addition_freight_money");
        return money(fee);
    }

    static boolean collected(JsonObject u, String id) {
        for (JsonElement e : list(u, "collects")) if (e.getAsString().equals(id)) return true;
        return false;
    }

    /** The open stores of the caller's city (all when no city is sent), nearest first. */
    private static JsonArray stores(Call c, boolean localOnly, String cat, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : c.s.arr("partners")) {
            JsonObject p = e.getAsJsonObject();
            if (!c.s("city_key").isEmpty() && !c.s("city_key").equals(str(p, "city_key"))) continue;
            if (localOnly && "3".equals(str(p, "partner_type"))) continue;
            if (!cat.isEmpty() && !"all".equals(cat) && !p.getAsJsonArray("cat_ids").contains(new com.google.gson.JsonPrimitive(cat))) continue;
            if (!keyword.isEmpty() && !matches(c.s, p, keyword)) continue;
            found.add(view(p, c));
        }
        found.sort((a, b) -> Double.compare(km(c.s("lat"), c.s("lng"), str(a, "partner_lat"), str(a, "partner_lng")),
                km(c.s("lat"), c.s("lng"), str(b, "partner_lat"), str(b, "partner_lng"))));
        JsonArray out = new JsonArray();
        for (JsonObject p : found) out.add(p);
        return out;
    }

    /** A store matches a keyword by its name, trade or one of its goods. */
    private static boolean matches(ShopServer s, JsonObject p, String keyword) {
        if (str(p, "partner_name").contains(keyword) || str(p, "trade_name").contains(keyword)) return true;
        for (JsonElement e : s.arr("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (str(g, "partner_id").equals(str(p, "partner_id")) && str(g, "g_name").contains(keyword)) return true;
        }
        return false;
    }
}
