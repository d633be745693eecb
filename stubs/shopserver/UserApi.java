// Stands in for the shop server's User module (accounts, tokens, SMS codes, addresses, bank cards,
// wallet, coupons, messages). Part of the shop server stand-in, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import static shopserver.ShopServer.*;

class UserApi {
    static JsonObject handle(String m, Call c) {
        ShopServer s = c.s;
        JsonArray users = s.arr("users");
        switch (m) {
            case "sendCaptcha": {
                String phone = c.s("phone"), type = c.s("type");
                phone(phone);
                boolean known = find(users, "u_name", phone) != null;
                if ("1".equals(type) && known) throw new Fail("该手机号已注册");
                if (("2".equals(type) || "3".equals(type)) && !known) throw new Fail("该手机号未注册");
                if ("4".equals(type) && !phones(c.user()).contains(phone)) throw new Fail("手机号与账户不符");
                s.sendCode(phone);
                c.msg = "验证码已发送";
                return new JsonObject();
            }
            case "checkUname":
                phone(c.s("uname"));
                if (find(users, "u_name", c.s("uname")) != null) throw new Fail("该手机号已注册");
                return new JsonObject();
            case "reg": {
                String phone = c.s("uname"), code = c.s("service_code");
                phone(phone);
                if (find(users, "u_name", phone) != null) throw new Fail("该手机号已注册");
                String pwd = newPwd(c);
                if (!s.codeOk(phone, c.s("tel_captcha"))) throw new Fail("验证码错误");
                if (!code.isEmpty() && find(s.arr("service_persons"), "code", code) == null) throw new Fail("邀请码不存在");
                s.codes.remove(phone);
                JsonObject u = obj("u_id", s.id(), "u_name", phone, "pwd", pwd, "pay_pwd", "", "auth", "0", "u_type", "0",
                        "vip", "0", "u_service_code", code, "ui_nike_name", "", "u_reg_time", now(),
                        "cash_total_amt", "0.00", "total_cash_balance", "0.00");
                users.add(u);
                message(s, u, "欢迎注册", "欢迎加入商城，新人礼包已为您准备好，快去首页领取吧。", true);
                return obj("u_id", str(u, "u_id"));
            }
            case "login": {
                JsonObject u = find(users, "u_name", c.s("uname"));
                if (u == null) throw new Fail("该手机号未注册");
                if (!str(u, "pwd").equals(c.s("upwd"))) throw new Fail("密码错误");
                return login(s, u);
            }
            case "telLogin": {
                JsonObject u = find(users, "u_name", c.s("uname"));
                if (u == null) throw new Fail("该手机号未注册");
                if (!s.codeOk(c.s("uname"), c.s("tel_captcha"))) throw new Fail("验证码错误");
                s.codes.remove(c.s("uname"));
                return login(s, u);
            }
            case "logOut":
                if (c.token != null) s.tokens.remove(c.token);
                return new JsonObject();
            case "userInfo":
                return info(s, c.user());
            case "changeLoginPwd": {
                JsonObject u;
                if (!c.s("old_pwd").isEmpty()) {
                    u = c.user();
                    if (!str(u, "pwd").equals(c.s("old_pwd"))) throw new Fail("原密码错误");
                } else {
                    // The forgotten-password form sends only the code: its phone is found by the code.
                    String phone = null;
                    for (Map.Entry<String, String> e : s.codes.entrySet())
                        if (e.getValue().equals(c.s("tel_captcha"))) phone = e.getKey();
                    u = phone == null ? null : find(users, "u_name", phone);
                    if (u == null || c.user != null && c.user != u) throw new Fail("验证码错误");
                    s.codes.remove(phone);
                }
                u.addProperty("pwd", newPwd(c));
                return new JsonObject();
            }
            case "checkPayPwd": {
                JsonObject u = c.user();
                if (str(u, "pay_pwd").isEmpty()) throw new Fail("请先设置支付密码");
                if (!str(u, "pay_pwd").equals(c.s("old_pay_pwd"))) throw new Fail("支付密码错误");
                return new JsonObject();
            }
            case "setPayPwd": {
                JsonObject u = c.user();
                if (!str(u, "pay_pwd").isEmpty() && !str(u, "pay_pwd").equals(c.s("old_pay_pwd"))) throw new Fail("原支付密码错误");
                u.addProperty("pay_pwd", payPwd(c));
                return new JsonObject();
            }
            case "findPayPwdCheckCode":
                payCode(c);
                return new JsonObject();
            case "findPayPwd": {
                String phone = payCode(c);
                c.user().addProperty("pay_pwd", payPwd(c));
                s.codes.remove(phone);
                return new JsonObject();
            }
            case "saveUserInfo": {
                String name = c.s("nike_name").trim();
                if (name.isEmpty() || name.length() > 6) throw new Fail("昵称为1-6个字符");
                c.user().addProperty("ui_nike_name", name);
                return new JsonObject();
            }
            case "verify": {
                JsonObject u = c.user();
                String name = c.s("truename").trim(), no = c.s("ident_no").trim().toUpperCase();
                if ("1".equals(str(u, "auth"))) throw new Fail("您已完成实名认证");
                if (name.length() < 2 || !identOk(no)) throw new Fail("身份信息验证失败");
                u.addProperty("auth", "1");
                u.addProperty("ui_true_name", name);
                u.addProperty("ui_ident_no", no);
                u.addProperty("ui_ident_time", now());
                if (!c.s("uei_name").isEmpty()) { // company verification
                    u.addProperty("u_type", "1");
                    u.addProperty("uei_name", c.s("uei_name"));
                    u.addProperty("uei_license_code", c.s("uei_license_code"));
                }
                return obj("auth", "1", "u_type", str(u, "u_type"));
            }
            case "vipInfo":
                return obj("u_type", str(c.user(), "vip"));
            case "cashInfo": {
                JsonObject u = c.user();
                return obj("data", obj("cash_info", obj("cash_total_amt", str(u, "cash_total_amt"), "total_cash_balance", str(u, "total_cash_balance"))));
            }
            case "checkServiceCode": {
                JsonObject p = find(s.arr("service_persons"), "code", c.s("service_code").trim());
                if (p == null) throw new Fail("邀请码不存在");
                return obj("truename", str(p, "truename"));
            }
            case "createAnxinUser": {
                JsonObject u = c.user();
                if (!"1".equals(str(u, "auth"))) throw new Fail("请先实名认证");
                if (str(u, "anxin_user_id").isEmpty()) u.addProperty("anxin_user_id", "AX" + str(u, "u_id"));
                return obj("anxin_user_id", str(u, "anxin_user_id"));
            }
            // ---- addresses ----
            case "userAddresses":
                return obj("addresses", list(c.user(), "addresses"));
            case "addUserAddress": {
                JsonArray list = list(c.user(), "addresses");
                if (list.size() >= 20) throw new Fail("最多添加20个收货地址");
                JsonObject a = obj("ua_id", s.id());
                address(c, a);
                list.add(a);
                setDefault(list, "1".equals(str(a, "ua_is_default")) || list.size() == 1 ? a : null);
                return obj("ua_id", str(a, "ua_id"));
            }
            case "updateUserAddress": {
                JsonArray list = list(c.user(), "addresses");
                JsonObject a = address(list, c);
                address(c, a);
                setDefault(list, "1".equals(str(a, "ua_is_default")) ? a : null);
                return obj("ua_id", str(a, "ua_id"));
            }
            case "defalutUserAddress": {
                JsonArray list = list(c.user(), "addresses");
                setDefault(list, address(list, c));
                return new JsonObject();
            }
            case "delUserAddress": {
                JsonArray list = list(c.user(), "addresses");
                JsonObject a = address(list, c);
                list.remove(a);
                if ("1".equals(str(a, "ua_is_default")) && list.size() > 0) setDefault(list, list.get(0).getAsJsonObject());
                return new JsonObject();
            }
            // ---- bank cards ----
            case "bankcards": {
                JsonArray out = new JsonArray();
                for (JsonElement e : list(c.user(), "cards")) out.add(card(s, e.getAsJsonObject()));
                return obj("bankcards", out);
            }
            case "addBankCard": {
                JsonObject u = c.user();
                if (!"1".equals(str(u, "auth"))) throw new Fail("请先实名认证");
                JsonArray cards = list(u, "cards");
                String no = c.s("card_no").replace(" ", ""), phone = c.s("phone");
                JsonObject card = c.s("ub_id").isEmpty() ? find(cards, "ub_card_no", no) : find(cards, "ub_id", c.s("ub_id"));
                if (!c.s("ub_id").isEmpty() && card == null) throw new Fail("银行卡不存在");
                phone(phone);
                if (card == null) {
                    JsonObject bank = bank(s, no);
                    card = obj("ub_id", s.id(), "u_code", str(u, "u_id"), "ub_bank_id", str(bank, "code"), "ub_card_no", no,
                            "ub_type", "1", "ub_add_time", now(), "ub_is_bind", "0", "ub_status", "0", "ub_is_default", "0");
                    cards.add(card);
                } else if ("1".equals(str(card, "ub_is_bind"))) {
                    throw new Fail("该银行卡已绑定");
                }
                card.addProperty("ub_phone", phone);
                JsonObject trx = obj("trxid", "T" + s.id(), "type", "bind", "ub_id", str(card, "ub_id"), "phone", phone, "u_id", str(u, "u_id"));
                s.arr("trx").add(trx);
                s.sendCode(phone);
                return obj("trxid", str(trx, "trxid"));
            }
            case "comfirmBankBind": {
                JsonObject trx = trx(c);
                JsonArray cards = list(c.user(), "cards");
                JsonObject card = find(cards, "ub_id", str(trx, "ub_id"));
                card.addProperty("ub_is_bind", "1");
                card.addProperty("ub_status", "1");
                card.addProperty("ub_update_time", now());
                if (defaultCard(c.user()) == null) setDefaultCard(cards, card);
                return obj("ub_id", str(card, "ub_id"));
            }
            case "defaultBank": {
                JsonObject card = defaultCard(c.user());
                return obj("data", card == null ? new JsonObject() : card(s, card));
            }
            case "setDefaultBank": {
                JsonArray cards = list(c.user(), "cards");
                JsonObject card = find(cards, "ub_id", c.s("ub_id"));
                if (card == null || !"1".equals(str(card, "ub_is_bind"))) throw new Fail("请先激活该银行卡");
                setDefaultCard(cards, card);
                return new JsonObject();
            }
            case "payType": {
                JsonObject u = c.user();
                JsonArray out = new JsonArray();
                out.add(obj("pay_type", "1", "name", "余额", "status", "1", "total_cash_balance", str(u, "total_cash_balance"), "single_limit", ""));
                for (JsonElement e : list(u, "cards")) {
                    if (!"1".equals(str(e.getAsJsonObject(), "ub_is_bind"))) continue;
                    JsonObject v = card(s, e.getAsJsonObject());
                    v.addProperty("pay_type", "2");
                    out.add(v);
                }
                return obj("pay_list", out);
            }
            // ---- coupons ----
            case "userCouponList": {
                // ucType "1": the used and expired ones; otherwise the usable ones.
                JsonArray out = new JsonArray();
                for (JsonElement e : CouponApi.userCoupons(c.user()))
                    if ("1".equals(c.s("ucType")) != "0".equals(str(e.getAsJsonObject(), "uc_status"))) out.add(e);
                return obj("data", out);
            }
            case "effectiveCoupon": {
                JsonArray out = new JsonArray();
                for (JsonElement e : CouponApi.userCoupons(c.user()))
                    if ("0".equals(str(e.getAsJsonObject(), "uc_status"))) out.add(e);
                return obj("utype", str(c.user(), "vip"), "data", out);
            }
            case "createUserCoupon":
                return CouponApi.receive(s, c.user(), c.s("pcId"));
            // ---- messages ----
            case "userMessages": {
                JsonArray all = new JsonArray();
                JsonArray msgs = list(c.user(), "messages");
                for (int i = msgs.size() - 1; i >= 0; i--) all.add(msgs.get(i));
                return page(all, c, 10);
            }
            case "hasMessages": {
                int n = 0;
                for (JsonElement e : list(c.user(), "messages")) if ("0".equals(str(e.getAsJsonObject(), "read_status"))) n++;
                return obj("total", String.valueOf(n));
            }
            case "popMsg": {
                // Asked on every home resume, also when logged out: then there is nothing to pop.
                JsonArray out = new JsonArray();
                if (c.user != null)
                    for (JsonElement e : list(c.user, "messages")) {
                        JsonObject msg = e.getAsJsonObject();
                        if ("1".equals(str(msg, "pop")) && "0".equals(str(msg, "read_status"))) out.add(msg);
                    }
                return obj("pop_msgs", out);
            }
            case "setRead": {
                String raw = c.s("mids");
                JsonArray ids = raw.startsWith("[") ? JsonParser.parseString(raw).getAsJsonArray() : new JsonArray();
                if (!raw.startsWith("[")) for (String id : raw.split(",")) ids.add(id.trim());
                int n = 0;
                for (JsonElement id : ids) {
                    JsonObject msg = find(list(c.user(), "messages"), "msg_id", id.getAsString());
                    if (msg != null && "0".equals(str(msg, "read_status"))) { msg.addProperty("read_status", "1"); n++; }
                }
                return obj("count", n);
            }
            default:
                throw new Fail("未知接口：User@" + m);
        }
    }

    static JsonObject login(ShopServer s, JsonObject u) {
        String token = md5(str(u, "u_name") + s.rnd.nextLong() + System.nanoTime());
        s.tokens.put(token, u);
        u.addProperty("u_login_time", now());
        return obj("token_id", token, "u_name", str(u, "u_name"), "u_type", str(u, "u_type"), "is_auth", str(u, "auth"),
                "is_pay_pwd", !str(u, "pay_pwd").isEmpty());
    }

    /** The UserInfo view (no passwords). */
    static JsonObject info(ShopServer s, JsonObject u) {
        JsonObject o = obj("ucode", str(u, "u_id"), "u_id", str(u, "u_id"), "u_code", str(u, "u_id"), "is_pay_pwd", !str(u, "pay_pwd").isEmpty(),
                "ui_phone", str(u, "u_name"), "u_status", "1");
        for (String k : new String[]{"u_name", "u_type", "u_reg_time", "u_login_time", "ui_true_name", "ui_ident_no", "ui_ident_time",
                "uei_name", "uei_license_code", "u_service_code", "ui_nike_name", "ui_avatar"})
            o.addProperty(k, str(u, k));
        JsonObject card = defaultCard(u);
        if (card != null) { o.addProperty("ub_card_no", str(card, "ub_card_no")); o.addProperty("ub_bank_name", str(find(s.arr("banks"), "code", str(card, "ub_bank_id")), "name")); }
        return o;
    }

    static void message(ShopServer s, JsonObject u, String title, String content, boolean pop) {
        list(u, "messages").add(obj("msg_id", s.id(), "msg_title", title, "msg_content", content, "msg_add_time", now(),
                "read_status", "0", "pop", pop ? "1" : "0"));
    }

    private static void phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式错误");
    }

    private static String newPwd(Call c) {
        String p = c.s("upwd");
        if (p.length() < 6 || p.length() > 20) throw new Fail("密码长度为6-20位");
        if (!p.equals(c.s("urepeat_pwd"))) throw new Fail("两次密码不一致");
        return p;
    }

    private static String payPwd(Call c) {
        String p = c.s("upwd");
        if (!p.matches("\\d{6}")) throw new Fail("支付密码为6位数字");
        if (!p.equals(c.s("urepeat_pwd"))) throw new Fail("两次密码不一致");
        return p;
    }

    /** The user's own phone and the phones of their cards. */
    private static java.util.List<String> phones(JsonObject u) {
        java.util.List<String> out = new java.util.ArrayList<>();
        out.add(str(u, "u_name"));
        for (JsonElement e : list(u, "cards")) out.add(str(e.getAsJsonObject(), "ub_phone"));
        return out;
    }

    /** Checks the pay-password reset code; returns the phone it was sent to. */
    private static String payCode(Call c) {
        for (String p : phones(c.user())) if (c.s.codeOk(p, c.s("tel_captcha"))) return p;
        throw new Fail("验证码错误");
    }

    /** A valid 18-character resident ID (with its check digit). */
    static boolean identOk(String no) {
        if (!no.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }

    private static void address(Call c, JsonObject a) {
        if (c.s("ua_consignee").trim().isEmpty()) throw new Fail("请输入收货人");
        phone(c.s("ua_mobile"));
        if (c.s("ua_detail_address").replace(";", "").trim().isEmpty()) throw new Fail("请输入详细地址");
        for (String k : new String[]{"ua_consignee", "ua_area", "ua_detail_address", "ua_mobile", "ua_lat", "ua_lng", "ua_remark"})
            a.addProperty(k, c.s(k));
        a.addProperty("ua_is_default", "1".equals(c.s("ua_is_default")) ? "1" : "0");
        String d = c.s("ua_detail_address");
        a.addProperty("ua_province", d.contains(";") ? d.substring(0, d.indexOf(';')) : "");
    }

    private static JsonObject address(JsonArray list, Call c) {
        JsonObject a = find(list, "ua_id", c.s("ua_id"));
        if (a == null) throw new Fail("地址不存在");
        return a;
    }

    private static void setDefault(JsonArray list, JsonObject a) {
        if (a == null) return;
        for (JsonElement e : list) e.getAsJsonObject().addProperty("ua_is_default", e == a ? "1" : "0");
    }

    static JsonObject bank(ShopServer s, String cardNo) {
        if (!cardNo.matches("\\d{16,19}")) throw new Fail("银行卡号格式错误");
        for (JsonElement e : s.arr("banks"))
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("bins"))
                if (cardNo.startsWith(p.getAsString())) return e.getAsJsonObject();
        throw new Fail("暂不支持该银行卡");
    }

    /** The BankCardInfo view of a card, with its bank's name, logo and limits. */
    static JsonObject card(ShopServer s, JsonObject card) {
        JsonObject v = card.deepCopy(), u = null;
        JsonObject bank = find(s.arr("banks"), "code", str(card, "ub_bank_id"));
        for (JsonElement e : s.arr("users")) if (str(e.getAsJsonObject(), "u_id").equals(str(card, "u_code"))) u = e.getAsJsonObject();
        v.addProperty("name", str(bank, "name"));
        v.addProperty("bank_img", str(bank, "bank_img"));
        v.addProperty("icon", str(bank, "bank_img"));
        v.addProperty("card_type", "储蓄卡");
        v.addProperty("single_limit", str(bank, "single_limit"));
        v.addProperty("day_limit", str(bank, "day_limit"));
        v.addProperty("truename", str(u, "ui_true_name"));
        v.addProperty("status", str(card, "ub_status"));
        return v;
    }

    static JsonObject defaultCard(JsonObject u) {
        for (JsonElement e : list(u, "cards")) {
            JsonObject card = e.getAsJsonObject();
            if ("1".equals(str(card, "ub_is_default")) && "1".equals(str(card, "ub_is_bind"))) return card;
        }
        return null;
    }

    private static void setDefaultCard(JsonArray cards, JsonObject card) {
        for (JsonElement e : cards) e.getAsJsonObject().addProperty("ub_is_default", e == card ? "1" : "0");
    }

    /** The caller's pending bank transaction, with its SMS code checked. */
    static JsonObject trx(Call c) {
        JsonObject trx = find(c.s.arr("trx"), "trxid", c.s("up_trxid"));
        if (trx == null || !str(trx, "u_id").equals(str(c.user(), "u_id"))) throw new Fail("交易不存在");
        if (!c.s.codeOk(str(trx, "phone"), c.s("sms_code"))) throw new Fail("验证码错误");
        c.s.codes.remove(str(trx, "phone"));
        return trx;
    }
}
