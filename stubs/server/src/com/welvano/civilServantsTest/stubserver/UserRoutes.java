/*
 * Stand-in for the app's backend (see README).
 * This file: accounts (SMS codes, login, binding), profile, exam direction, sign-in, points and
 * wallet, passwords, payout accounts, withdrawals, addresses, feedback, messages, teacher info.
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.welvano.civilServantsTest.stubserver.StubServer.Req;

import static com.welvano.civilServantsTest.stubserver.Routes.OK;
import static com.welvano.civilServantsTest.stubserver.Routes.fail;
import static com.welvano.civilServantsTest.stubserver.Routes.newestFirst;
import static com.welvano.civilServantsTest.stubserver.Routes.noUser;
import static com.welvano.civilServantsTest.stubserver.Routes.ok;
import static com.welvano.civilServantsTest.stubserver.Routes.okData;
import static com.welvano.civilServantsTest.stubserver.Routes.regionName;
import static com.welvano.civilServantsTest.stubserver.Shapes.fill;
import static com.welvano.civilServantsTest.stubserver.Shapes.fillAll;
import static com.welvano.civilServantsTest.stubserver.Store.num;
import static com.welvano.civilServantsTest.stubserver.Store.page;
import static com.welvano.civilServantsTest.stubserver.Store.str;
import static com.welvano.civilServantsTest.stubserver.StubServer.m;

@SuppressWarnings("unchecked")
final class UserRoutes {

    private static final Random RANDOM = new Random();
    /** Points given for the daily sign-in and for each handed-in paper. */
    static final int SIGNIN_POINTS = 5;
    static final int PRACTICE_POINTS = 2;

    private UserRoutes() {
    }

    static Map<String, Object> user(Store st, String userId) {
        return userId == null || userId.isEmpty() ? null : st.byId("users", userId);
    }

    static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** True once when the code matches the last code sent to the phone; the code is then used up. */
    static boolean takeCode(Store st, String phone, String code) {
        String sent = st.sms.get(phone);
        if (sent == null || !sent.equals(code.trim())) return false;
        st.sms.remove(phone);
        return true;
    }

    static Map<String, Object> newUser(Store st, String phone) {
        String tail = phone.length() >= 4 ? phone.substring(phone.length() - 4) : phone;
        return st.add("users", m("userPhone", phone, "nickname", "学员" + tail, "userCategory", "1", "userStatus", 1,
                "userSex", "0", "recStatus", "Y", "recDate", Store.now(), "integral", 0.0, "money", 0.0));
    }

    /** The RtCeUser answer: data.ceUser plus the flat sign-in state ("1" not yet today, "2" done). */
    static Map<String, Object> userAnswer(Map<String, Object> u, String msg) {
        Map<String, Object> r = ok(msg);
        r.put("data", m("ceUser", fill("User", u)));
        r.put("bingState", str(u.get("wxUid")).isEmpty() && str(u.get("qqUid")).isEmpty() ? "1" : "2");
        r.put("singinState", Store.today().equals(str(u.get("lastSignin"))) ? "2" : "1");
        return r;
    }

    static Map<String, Object> currencyView(Map<String, Object> u) {
        double integral = num(u.get("integral"));
        double money = num(u.get("money"));
        return fill("Currency", m("id", u.get("id"), "userId", u.get("id"),
                "payPassword", str(u.get("payPwd")).isEmpty() ? "" : "******",
                "userConsumeIntegral", integral, "userHaveConsumeIntegral", integral,
                "userTotalIntegral", num(u.get("totalIntegral")),
                "userWithdrawMoney", money, "userHaveWithdrawMoney", money,
                "userTotalMoney", num(u.get("totalMoney")), "userWithdrawConsumeMoney", num(u.get("withdrawn")),
                "recDate", u.get("recDate"), "updateDate", Store.now()));
    }

    /** Moves points: positive = income (incomeType), negative = spending (consumeType). */
    static void points(Store st, Map<String, Object> u, double delta, int type, String orderId) {
        double old = num(u.get("integral"));
        u.put("integral", old + delta);
        if (delta > 0) u.put("totalIntegral", num(u.get("totalIntegral")) + delta);
        st.add("integralRecords", m("userId", u.get("id"), "oldMoney", old, "newMoney", old + delta,
                "integral", Math.abs(delta), "operationCategory", delta >= 0 ? 1 : 2,
                delta >= 0 ? "incomeType" : "consumeType", type, "orderId", orderId, "recDate", Store.now()));
    }

    /** Moves wallet money: positive = income (incomeType), negative = spending (consumeType). */
    static void money(Store st, Map<String, Object> u, double delta, int type) {
        u.put("money", num(u.get("money")) + delta);
        if (delta > 0) u.put("totalMoney", num(u.get("totalMoney")) + delta);
        st.add("currencyRecords", m("userId", u.get("id"), "money", Math.abs(delta), "operationCategory", delta >= 0 ? 1 : 2,
                delta >= 0 ? "incomeType" : "consumeType", type, "payMode", 3, "recDate", Store.now()));
    }

    /** Checks the payment password; null when right, else the error answer. */
    static Map<String, Object> checkPayPwd(Map<String, Object> u, String pwd) {
        if (str(u.get("payPwd")).isEmpty()) return fail("请先设置支付密码");
        if (!str(u.get("payPwd")).equals(pwd)) return fail("支付密码错误");
        return null;
    }

    /** Keeps the file sent as {@code part}, if any, and answers its path under files/. */
    static String upload(Store st, Req r, String part) {
        if (!r.files.containsKey(part)) return null;
        String path = "upload/" + part + "-" + st.newId() + ".png";
        st.uploads.put(path, r.files.get(part));
        return path;
    }

    static void register(StubServer s) {
        final Store st = s.store;

        // ---- SMS code and login ----
        s.on("v1/ce/ceUser/getVerify", r -> {
            String phone = r.p("phone").trim();
            if (!validPhone(phone)) return fail("手机号格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.sms.put(phone, code);
            System.out.println("[stub-sms] 手机号 " + phone + " 验证码 " + code);
            System.out.flush();
            return ok("验证码已发送");
        });
        s.on("v2/ce/ceUser/login", r -> {
            String phone = r.p("userPhone").trim();
            if (!validPhone(phone)) return fail("手机号格式不正确");
            Map<String, Object> u = st.find("users", "userPhone", phone);
            if ("1".equals(r.p("loginType")) || r.p("loginType").isEmpty()) {
                if (!takeCode(st, phone, r.p("validateCode"))) return fail("验证码错误或已失效");
                if (u == null) u = newUser(st, phone);
            } else {
                if (u == null || str(u.get("loginPwd")).isEmpty() || !str(u.get("loginPwd")).equals(r.p("validateCode"))) {
                    return fail("手机号或密码错误");
                }
            }
            u.put("phoneType", r.p("platformType"));
            return userAnswer(u, "登录成功");
        });
        s.on("v2/ce/ceUser/thirdLogin", r -> {
            String field = "2".equals(r.p("loginType")) ? "qqUid" : "wxUid";
            if (r.p("thirdUid").isEmpty()) return fail("授权信息缺失");
            Map<String, Object> u = st.find("users", field, r.p("thirdUid"));
            if (u == null) return Routes.err("000002", "请绑定手机号");
            return userAnswer(u, "登录成功");
        });
        s.on("v1/ce/ceUser/checkPhone", r -> {
            if (!"1".equals(r.p("validateType"))) return fail("一键登录不可用，请使用短信验证码");
            String phone = r.p("validateCode").trim();
            if (!validPhone(phone)) return fail("手机号格式不正确");
            boolean known = st.find("users", "userPhone", phone) != null;
            return m("resultCode", OK, "resultMsg", "成功", "phone", phone, "validateState", known ? "2" : "1",
                    "showMsg", known ? "该手机号已注册" : "");
        });
        s.on("v2/ce/ceUser/userBind", r -> {
            String phone = r.p("phone").trim();
            if (!"1".equals(r.p("validateType")) && !"3".equals(r.p("validateType"))) return fail("一键登录不可用，请使用短信验证码");
            if (!takeCode(st, phone, r.p("validateCode"))) return fail("验证码错误或已失效");
            Map<String, Object> u = st.find("users", "userPhone", phone);
            if (u == null) {
                u = newUser(st, phone);
                if (!r.p("userName").isEmpty()) u.put("nickname", r.p("userName"));
                u.put("photoUrl", r.p("fileUrl"));
                u.put("userSex", r.p("sex"));
            }
            u.put("2".equals(r.p("bindType")) ? "qqUid" : "wxUid", r.p("thirdUid"));
            return userAnswer(u, "绑定成功");
        });
        s.on("v1/ce/ceUser/userBindAfterLogin", r -> {
            Map<String, Object> u = st.find("users", "userPhone", r.p("phone"));
            if (u == null) return noUser();
            String field = "2".equals(r.p("bindType")) ? "qqUid" : "wxUid";
            Map<String, Object> other = st.find("users", field, r.p("thirdUid"));
            if (other != null && other != u && !"1".equals(r.p("isCover"))) return fail("该账号已绑定其他手机号");
            if (other != null && other != u) other.put(field, "");
            u.put(field, r.p("thirdUid"));
            return m("resultCode", OK, "resultMsg", "绑定成功", "userId", str(u.get("id")));
        });
        s.on("v1/ce/ceUser/detail", r -> {
            Map<String, Object> u = r.params.containsKey("userId") ? user(st, r.p("userId"))
                    : st.find("users", "userPhone", r.p("phone"));
            if (u == null) return noUser();
            return userAnswer(u, "成功");
        });
        s.on("v1/ce/ceUser/update", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (r.params.containsKey("nickName")) {
                if (r.p("nickName").trim().isEmpty()) return fail("昵称不能为空");
                u.put("nickname", r.p("nickName").trim());
            }
            for (String f : new String[]{"graduatedSchool", "graduatedMajor", "learnObject"}) {
                if (r.params.containsKey(f)) u.put(f, r.p(f));
            }
            for (String f : new String[]{"province", "city", "district"}) {
                if (r.params.containsKey(f)) {
                    u.put(f, r.p(f));
                    u.put(f + "Name", regionName(st, r.p(f)));
                }
            }
            String photo = upload(st, r, "photoImg");
            if (photo != null) u.put("photoUrl", photo);
            u.put("updateDate", Store.now());
            Map<String, Object> simple = m("resultCode", OK, "resultMsg", "修改成功", "userId", u.get("id"));
            return m("simpleBean", simple, "resultCode", OK, "resultMsg", "修改成功");
        });

        // ---- exam direction ----
        s.on("v1/ce/ceUserDirection/record", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (r.p("oneDirectionId").isEmpty() || r.p("twoDirectionId").isEmpty()) return fail("请选择完整的报考类型");
            Map<String, Object> one = st.byId("directions", r.p("oneDirectionId"));
            Map<String, Object> two = st.byId("directions", r.p("twoDirectionId"));
            if (one == null || two == null) return fail("报考类型不存在");
            Map<String, Object> d = m("id", u.get("id"), "userId", u.get("id"), "oneDirectionId", r.p("oneDirectionId"),
                    "twoDirectionId", r.p("twoDirectionId"), "threeDirectionId", r.p("threeDirectionId"),
                    "fourDirectionId", r.p("fourDirectionId"), "regionCode", r.p("regionCode"),
                    "regionName", regionName(st, r.p("regionCode")), "oneDirectionName", one.get("directionName"),
                    "isRegion", two.get("isRegion"));
            u.put("direction", d);
            u.put("regionCode", r.p("regionCode"));
            u.put("regionName", d.get("regionName"));
            Map<String, Object> a = okData("ceUserDirection", fill("UserDirection", d));
            a.put("resultMsg", "保存成功");
            return a;
        });
        s.on("v2/ce/ceUserDirection/detail", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            Object d = u.get("direction");
            return okData("ceUserDirection", fill("UserDirection", d instanceof Map
                    ? (Map<String, Object>) d : m("userId", u.get("id"))));
        });

        // ---- sign-in, points, wallet ----
        s.on("v1/ce/ceUser/userSingnin", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (Store.today().equals(str(u.get("lastSignin")))) return fail("今天已经签到过了");
            u.put("lastSignin", Store.today());
            points(st, u, SIGNIN_POINTS, 1, "");
            return ok("签到成功，积分+" + SIGNIN_POINTS);
        });
        s.on("v1/ce/ceUser/gerCurrency", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            return okData("userCurrency", currencyView(u));
        });
        s.on("v1/ce/ceUser/gerCurrencyRecordList", r -> okData("recordList", fillAll("CurrencyRecord",
                page(newestFirst(st.where("currencyRecords", "userId", r.p("userId")), "recDate"),
                        r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("memUser/getWalletTransRecdList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(st.where("currencyRecords", "userId", r.p("userId")), "recDate")) {
                boolean in = num(c.get("operationCategory")) == 1;
                l.add(m("id", c.get("id"), "transactionMoney", (in ? 1 : -1) * num(c.get("money")),
                        "transCoin", String.valueOf(Math.round(num(c.get("money")))),
                        "transactionTypeString", in ? "收入" : "支出", "createDate", c.get("recDate")));
            }
            return okData("transRecdList", fillAll("TransRecord", page(l, r.i("page", 1), r.i("pageSize", 10))));
        });
        s.on("ceGood/getIntegralRecordList", r -> okData("RtUserCurrencyIntegralRecordList", fillAll("IntegralRecord",
                page(newestFirst(st.where("integralRecords", "userId", r.p("userId")), "recDate"),
                        r.i("pageNum", 1), r.i("pageSize", 10)))));

        // ---- passwords and phone ----
        s.on("v1/ce/ceUser/setPayPwd", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (!r.p("password").matches("\\d{6}")) return fail("支付密码须为6位数字");
            if (!takeCode(st, r.p("phone"), r.p("smsCode"))) return fail("验证码错误或已失效");
            u.put("payPwd", r.p("password"));
            return ok("支付密码设置成功");
        });
        s.on("memUser/setOrUpdatePayPassword", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (!r.p("payPassword").matches("\\d{6}")) return fail("支付密码须为6位数字");
            if (!takeCode(st, r.p("userPhone"), r.p("smsCode"))) return fail("验证码错误或已失效");
            u.put("payPwd", r.p("payPassword"));
            return m("resultCode", OK, "resultMsg", "支付密码设置成功", "userId", str(u.get("id")));
        });
        s.on("v1/ce/ceUser/setPassword", r -> {
            Map<String, Object> u = r.p("userId").isEmpty() ? st.find("users", "userPhone", r.p("phone")) : user(st, r.p("userId"));
            if (u == null) return noUser();
            if (r.p("password").length() < 6) return fail("密码至少6位");
            if (!takeCode(st, r.p("phone"), r.p("smsCode"))) return fail("验证码错误或已失效");
            u.put("loginPwd", r.p("password"));
            return m("resultCode", OK, "resultMsg", "密码设置成功", "userId", str(u.get("id")));
        });
        s.on("v1/mp/user/changePassWord", r -> {
            Map<String, Object> u = st.find("users", "userPhone", r.p("phone"));
            if (u == null) return noUser();
            if (r.p("newPass").length() < 6) return fail("密码至少6位");
            if (!takeCode(st, r.p("phone"), r.p("smsCode"))) return fail("验证码错误或已失效");
            u.put("loginPwd", r.p("newPass"));
            return m("resultCode", OK, "resultMsg", "密码修改成功", "userId", str(u.get("id")));
        });
        s.on("v1/ce/ceUser/changePhoneNum", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (!r.p("oldPhone").trim().equals(str(u.get("userPhone")))) return fail("原手机号不正确");
            String phone = r.p("newPhone").trim();
            if (!validPhone(phone)) return fail("手机号格式不正确");
            Map<String, Object> other = st.find("users", "userPhone", phone);
            if (other != null && other != u) return fail("该手机号已被其他账号使用");
            if (!takeCode(st, phone, r.p("smsCode"))) return fail("验证码错误或已失效");
            u.put("userPhone", phone);
            return ok("手机号修改成功");
        });

        // ---- payout accounts and withdrawals ----
        s.on("v1/ce/ceUser/getUserBankInfo", r -> {
            Map<String, Object> b = st.find("bankInfos", "userId", r.p("userId"));
            return okData("bank", fill("Bank", b == null ? m("userId", r.p("userId")) : b));
        });
        s.on("v1/ce/ceUser/editBankInfo", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> b = st.find("bankInfos", "userId", str(u.get("id")));
            if (b == null) b = st.add("bankInfos", m("userId", u.get("id"), "createDate", Store.now()));
            for (String f : new String[]{"realName", "bankNum", "bankType", "bankAddress", "wxName", "alipayName"}) {
                if (r.params.containsKey(f)) b.put(f, r.p(f));
            }
            String wx = upload(st, r, "wxImg");
            if (wx != null) b.put("wxImg", wx);
            String ali = upload(st, r, "alipayImg");
            if (ali != null) b.put("alipayImg", ali);
            return ok("保存成功");
        });
        s.on("v1/ce/ceUser/submitWithdrawals", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> bad = checkPayPwd(u, r.p("password"));
            if (bad != null) return bad;
            double amount = r.d("money");
            if (amount <= 0) return fail("请输入提现金额");
            if (amount > num(u.get("money"))) return fail("余额不足");
            Map<String, Object> b = st.find("bankInfos", "userId", str(u.get("id")));
            String type = r.p("withdrawalsType");
            String account = b == null ? "" : str(b.get("1".equals(type) ? "alipayName" : "2".equals(type) ? "wxName" : "bankNum"));
            if (account.isEmpty()) return fail("请先设置收款账户");
            money(st, u, -amount, 3);
            u.put("withdrawn", num(u.get("withdrawn")) + amount);
            st.add("withdrawals", m("withdrawalsPersonId", u.get("id"), "withdrawalsMoney", str(amount),
                    "withdrawalsIncome", str(amount), "withdrawalsType", type, "withdrawalsStatus", 1, "status", 1,
                    "withdrawalsCategory", 1, "withdrawalsCurrency", 1, "bankNum", account,
                    "bankType", b.get("bankType"), "realName", b.get("realName"), "createTime", Store.now(),
                    "updateTime", Store.now()));
            return ok("提现申请已提交");
        });
        s.on("v1/ce/ceUser/getWithdrawalsList", r -> okData("withdrawalsList", fillAll("Withdrawal",
                page(newestFirst(st.where("withdrawals", "withdrawalsPersonId", r.p("userId")), "createTime"),
                        r.i("pageNum", 1), r.i("pageSize", 10)))));

        // ---- addresses ----
        s.on("v1/ce/ceUserAddress/insert", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> bad = checkAddress(r);
            if (bad != null) return bad;
            Map<String, Object> a = st.add("addresses", m("userId", u.get("id")));
            setAddress(st, a, r);
            return okData("ceUserAddress", fill("Address", a));
        });
        s.on("v1/ce/ceUserAddress/update", r -> {
            Map<String, Object> a = st.byId("addresses", r.p("id"));
            if (a == null || !str(a.get("userId")).equals(r.p("userId"))) return fail("地址不存在");
            Map<String, Object> bad = checkAddress(r);
            if (bad != null) return bad;
            setAddress(st, a, r);
            return okData("ceUserAddress", fill("Address", a));
        });
        s.on("v1/ce/ceUserAddress/page", r -> okData("ceUserAddressList", fillAll("Address",
                page(addressesOf(st, r.p("userId")), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceUserAddress/detail", r -> {
            Map<String, Object> a = st.byId("addresses", r.p("id"));
            if (a == null) return fail("地址不存在");
            return okData("ceUserAddress", fill("Address", a));
        });
        s.on("v1/ce/ceUserAddress/delete", r -> {
            Map<String, Object> a = st.byId("addresses", r.p("id"));
            if (a == null) return fail("地址不存在");
            st.list("addresses").remove(a);
            Map<String, Object> ans = okData("ceUserAddress", fill("Address", a));
            ans.put("resultMsg", "删除成功");
            return ans;
        });
        s.on("memUser/getUserAddress", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : addressesOf(st, r.p("userId"))) {
                l.add(m("id", a.get("id"), "consigneeName", a.get("consigneeName"), "addressPhone", a.get("contactPhone"),
                        "isDefault", a.get("isDefault"), "address", a.get("detailAddress"),
                        "provinceString", regionName(st, str(a.get("province"))),
                        "cityString", regionName(st, str(a.get("city"))),
                        "districtString", regionName(st, str(a.get("district")))));
            }
            return okData("userAddressList", fillAll("OldAddress", page(l, r.i("pageNum", 1), r.i("pageSize", 10))));
        });

        // ---- feedback, messages ----
        s.on("v1/gen/genFeedback/insert", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (r.p("feedbackContent").trim().isEmpty()) return fail("请输入反馈内容");
            Map<String, Object> f = st.add("feedbacks", m("userId", u.get("id"), "userName", u.get("nickname"),
                    "feedbackContent", r.p("feedbackContent"), "feedbackName", r.p("feedbackName"),
                    "feedbackTitle", r.p("feedbackTitle"), "feedbackType", r.p("feedbackType"),
                    "phoneModel", r.p("phoneModel"), "softwareVersion", r.p("softwareVersion"),
                    "systemVersion", r.p("systemVersion"), "status", "1", "createTime", Store.now()));
            Map<String, Object> ans = okData("genFeedback", fill("Feedback", f));
            ans.put("resultMsg", "反馈已提交，感谢您的意见");
            return ans;
        });
        s.on("v1/mp/user/getUserMessage", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            String userId = str(u.get("id"));
            for (Map<String, Object> msg : st.list("messages")) {
                String from = str(msg.get("id"));
                boolean forUser = str(msg.get("userId")).isEmpty() || str(msg.get("userId")).equals(userId);
                if (forUser && st.where("userMessages", "userId", userId, "templateId", from).isEmpty()) {
                    st.add("userMessages", Routes.with(msg, "id", "", "templateId", from, "userId", userId, "messageStatus", "1"));
                }
            }
            return okData("messageList", fillAll("Msg", page(newestFirst(st.where("userMessages", "userId", userId), "createDate"),
                    r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/mp/user/readMessage", r -> {
            Map<String, Object> msg = st.byId("userMessages", r.p("messageId"));
            if (msg == null) return fail("消息不存在");
            msg.put("messageStatus", "2");
            return m("resultCode", OK, "resultMsg", "已读", "userId", str(msg.get("userId")));
        });

        // ---- teacher application and info ----
        s.on("v1/ce/ceTeacher/getTeacherInfo", r -> {
            Map<String, Object> t = st.find("teachers", "userId", r.p("userId"));
            if (t == null) return fail("您还不是讲师，请先申请");
            return okData("teacherInfo", fill("Teacher", t));
        });
        s.on("v1/ce/ceTeacher/editTeacherInfo", r -> {
            Map<String, Object> u = user(st, r.p("userId"));
            if (u == null) return noUser();
            if (r.p("realName").trim().isEmpty()) return fail("请输入真实姓名");
            Map<String, Object> t = st.find("teachers", "userId", str(u.get("id")));
            if (t == null) t = st.add("teachers", m("userId", u.get("id"), "isTeacher", "1", "realNameState", "1",
                    "teacherPhoto", u.get("photoUrl")));
            t.put("realName", r.p("realName"));
            t.put("teacherName", r.p("realName"));
            t.put("education", r.p("academic"));
            t.put("graduatedSchool", r.p("schoolName"));
            t.put("jobYears", r.p("workYear"));
            t.put("personTeachAdvantage", r.p("desc"));
            String[][] images = {{"IDcardImg1", "frontCert"}, {"IDcardImg2", "reverseCert"}, {"teacherZgzImg", "titleCert"},
                    {"xwzImg", "graduatedCert"}, {"teacherImg", "teacherPhoto"}};
            for (String[] im : images) {
                String url = upload(st, r, im[0]);
                if (url != null) t.put(im[1], url);
            }
            return ok("申请已提交，请等待审核");
        });
    }

    static List<Map<String, Object>> addressesOf(Store st, String userId) {
        List<Map<String, Object>> l = new ArrayList<>(st.where("addresses", "userId", userId));
        l.sort((a, b) -> Double.compare(num(b.get("isDefault")), num(a.get("isDefault"))));
        return l;
    }

    private static Map<String, Object> checkAddress(Req r) {
        if (r.p("consigneeName").trim().isEmpty()) return fail("请输入收货人");
        if (!validPhone(r.p("contactPhone").trim())) return fail("请输入正确的联系电话");
        if (r.p("detailAddress").trim().isEmpty()) return fail("请输入详细地址");
        return null;
    }

    private static void setAddress(Store st, Map<String, Object> a, Req r) {
        for (String f : new String[]{"addressName", "city", "consigneeName", "contactPhone", "detailAddress", "district",
                "province", "zipCode", "description"}) {
            a.put(f, r.p(f));
        }
        boolean isDefault = r.i("isDefault", 0) == 1;
        if (isDefault) {
            for (Map<String, Object> o : st.where("addresses", "userId", str(a.get("userId")))) o.put("isDefault", 0);
        }
        a.put("isDefault", isDefault ? 1 : 0);
    }

}
