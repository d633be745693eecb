// Stands in for the shop server's Goods module (categories, goods with specs, credit products).
// Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.ShopServer.*;

class GoodsApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        switch (m) {
            case "homeCates": {
                JsonArray out = new JsonArray();
                int n = (int) num(c.p, "num");
                for (JsonElement e : s.arr("categories")) if (n <= 0 || out.size() < n) out.add(e);
                return obj("cate_list", out);
            }
            case "cates":
                return obj("cate_list", s.arr("categories"));
            case "info": {
                JsonObject g = goods(s, c.s("g_id"));
                return obj("data", view(s, g));
            }
            case "goodsProducts":
                return obj("data", s.arr("products"));
            default:
                throw new Fail("未知接口：Goods@" + m);
        }
    }

    static JsonObject goods(ShopServer s, String id) {
        JsonObject g = find(s.arr("goods"), "g_id", id);
        if (g == null) throw new Fail("商品不存在");
        return g;
    }

    /**
     * A goods item as StoreProduct and the detail page read it: its category, lowest price and, for
     * a single spec group, each option's sku (sku_id, ps_name, ps_num, ps_price) filled in.
     */
    static JsonObject view(ShopServer s, JsonObject g) {
        JsonObject v = g.deepCopy();
        v.addProperty("cate_name", str(find(s.arr("categories"), "gc_id", str(g, "gc_id")), "gc_name"));
        v.addProperty("gc_top_id", str(g, "gc_id"));
        double low = -1;
        for (JsonElement e : g.getAsJsonArray("sku_item")) {
            double p = num(e.getAsJsonObject(), "ps_price");
            if (low < 0 || p < low) low = p;
        }
        v.addProperty("g_price", money(Math.max(low, 0)));
        JsonArray groups = v.getAsJsonArray("sku_data");
        if (groups.size() == 1) {
            JsonObject group = groups.get(0).getAsJsonObject();
            for (JsonElement e : group.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject sku = find(g.getAsJsonArray("sku_item"), "ps_properties", str(group, "pn_id") + ":" + str(o, "pv_id"));
                if (sku == null) continue;
                o.addProperty("sku_id", str(sku, "ps_id"));
                o.addProperty("ps_name", str(sku, "ps_name"));
                o.add("ps_num", sku.get("ps_num"));
                o.add("ps_price", sku.get("ps_price"));
                o.addProperty("ps_properties", str(sku, "ps_properties"));
            }
        }
        return v;
    }
}
